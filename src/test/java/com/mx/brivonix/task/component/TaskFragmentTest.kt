/*
 * Hosts TaskFragment in the shared test activity and plays the web page's part: pageCalls invokes
 * handlers through the fragment's WVJBInterface bridge, and lastScript reads what the fragment
 * evaluated back into the page. open must come first in each test, since it stores a token,
 * attaches the fragment and loads the task page.
 */
package com.mx.brivonix.task.component

import android.view.View
import com.zm.libSettings.R
import component.AdTestSupport
import component.AdTestSupport.closeAd
import component.AdTestSupport.idle
import component.AdTestSupport.videoWindow
import configs.TokenHelper
import helpers.BigDataReportHelper
import livedata.CoinInfoLiveData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.Backend
import wendu.webviewjavascriptbridge.WVJBWebView

@RunWith(RobolectricTestRunner::class)
class TaskFragmentTest {
    private val activity = AdTestSupport.activity()
    private val task = TaskFragment()
    private lateinit var webView: WVJBWebView

    private fun open() {
        TokenHelper.saveToken(activity, "task-user")
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, task).commitNow()
        webView = task.requireView().findViewById(com.mx.obrilio.R.id.task_webview)
        // Loading about:blank first means lastLoadedUrl can end in /task/page only if refresh
        // loaded it afterwards.
        webView.loadUrl("about:blank")
        task.refresh()
        assertTrue(shadowOf(webView).lastLoadedUrl.endsWith("/task/page"))
    }

    private fun pageCalls(handler: String, data: String) {
        (shadowOf(webView).getJavascriptInterface("WVJBInterface") as WVJBWebView.JsInterface).call(handler, data, "")
        idle()
    }

    private fun lastScript() = shadowOf(webView).lastEvaluatedJavascript

    @Test
    fun signInDoubleRewardsAfterVideoThenClosesAndTellsPage() {
        open()
        // The JSON carries the coin, the ad slots and the type; the dialog's btn_doubleGold starts
        // the video, and closing the video window should both dismiss the dialog and send
        // signInVideoAdCallback.
        pageCalls("showSignInDialog", """{"coin":50,"double_text":"x","ssp_name":"in_sign_dialog","video_ssp":"in_sign_video","type":1}""")
        val dialog = WVJBWebViewHelper.doubleDialog
        dialog.requireView().findViewById<View>(R.id.btn_doubleGold).performClick()
        idle(15)
        closeAd(videoWindow())
        assertFalse(dialog.isAdded)
        assertTrue(lastScript().contains("\"signInVideoAdCallback\""))
        assertTrue(BigDataReportHelper.recorded.any { it.contains("zz_sign_pop_double_click") })
    }

    @Test
    fun normalAdClickReportsAndPaysThenCloseTellsPage() {
        open()
        pageCalls("showAdDialog", """{"type":6,"activity_id":"a","ssp_name":"in_task_dialog","callBack":"adClicked","closeCallBack":"adClosed"}""")
        val dialog = WVJBWebViewHelper.normalAdDialog
        val view = dialog.requireView()
        view.findViewById<View>(R.id.btn_doubleGold).performClick()
        // The page hears the click callback with the requested type, 6, before any payment has
        // been processed.
        assertTrue(lastScript().contains("\"adClicked\",6"))
        // Waits until the coin balance reads 1230 before checking the close icon; closing then
        // reports 0 to adClosed.
        Backend.idleUntil { CoinInfoLiveData.value?.coin == 1230 }
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.iv_close).visibility)
        view.findViewById<View>(R.id.iv_close).performClick()
        idle()
        assertFalse(dialog.isAdded)
        assertTrue(lastScript().contains("\"adClosed\",0"))
    }
}
