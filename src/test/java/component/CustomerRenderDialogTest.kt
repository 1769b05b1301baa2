/*
 * Shows CustomerRenderDialog and OnlyCustomerRenderDialog for different slot names against the
 * backend's ad config. When a slot is configured, its ad text appears in the dialog's ad frame;
 * when it is not, the frame is hidden. Closing an ad opens a video, and only a video watched long
 * enough pays or dismisses. Timed steps are driven by advancing the main looper clock through
 * AdTestSupport.idle. Each test gets a new host from AdTestSupport.activity.
 */
package component

import android.view.View
import android.widget.TextView
import com.zm.libSettings.R
import component.AdTestSupport.closeAd
import component.AdTestSupport.idle
import component.AdTestSupport.show
import component.AdTestSupport.texts
import component.AdTestSupport.videoWindow
import configs.TokenHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.Backend

@RunWith(RobolectricTestRunner::class)
class CustomerRenderDialogTest {
    /**
     * Built with each test instance, so the backend and the ad config are ready before any dialog
     * is shown.
     */
    private val activity = AdTestSupport.activity()

    @Test
    fun configuredSlotShowsAdThenCloseVideoWhichDismissesOnReward() {
        val dialog = show(activity, CustomerRenderDialog.newInstance().apply { sspName = "in_sign_dialog" })
        val frame = dialog.requireView().findViewById<View>(R.id.fl_frame_ad)
        assertTrue(texts(frame).contains("签到弹窗广告"))
        // Closing the ad in the frame opens a video, and the dialog stays until 15 seconds of
        // clock have passed.
        closeAd(frame)
        assertTrue(texts(videoWindow()).contains("关闭后视频"))
        assertTrue(dialog.isAdded)
        idle(15)
        assertFalse(dialog.isAdded)
    }

    @Test
    fun withoutScriptsCloseIconThenCountdownCloseDismisses() {
        var dismissed = false
        val dialog = show(activity, CustomerRenderDialog.newInstance().apply {
            sspName = "in_not_configured"
            setDismissListener(object : CustomerRenderDialog.DismissListener {
                override fun onDismiss() { dismissed = true }
            })
        })
        val view = dialog.requireView()
        // For a slot without config the ad frame is gone and the close icon shows.
        assertEquals(View.GONE, view.findViewById<View>(R.id.fl_frame_ad).visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.iv_close).visibility)
        val close = view.findViewById<View>(R.id.close_dialog)
        // A tap before the countdown ends does not dismiss; after 3 seconds the close control is
        // visible and a tap dismisses.
        close.performClick()
        assertFalse(dismissed)
        idle(3)
        assertEquals(View.VISIBLE, close.visibility)
        close.performClick()
        idle()
        assertTrue(dismissed)
        assertFalse(dialog.isAdded)
    }

    @Test
    fun showVideoAdPaysOnlyAfterRewardEvenWithoutDialogAd() {
        var paid = 0
        val dialog = show(activity, CustomerRenderDialog.newInstance().apply { sspName = "in_task_dialog"; rawCallback = { paid++ } })
        assertEquals(View.GONE, dialog.requireView().findViewById<View>(R.id.fl_frame_ad).visibility)
        dialog.showVideoAd("in_task_video")
        // Closing the video after 5 seconds pays nothing; after 15 seconds the same close pays
        // once.
        idle(5)
        closeAd(videoWindow())
        assertEquals(0, paid)
        dialog.showVideoAd("in_task_video")
        idle(15)
        closeAd(videoWindow())
        assertEquals(1, paid)
    }

    @Test
    fun coinTextFromCoinInfoLiveDataAndDoubleGoldRunsDoubleCallback() {
        // A saved token lets the coin info request return this user's coins, which the tips text
        // shows once they arrive.
        TokenHelper.saveToken(activity, "coin-text-user")
        var doubled = 0
        val view = show(activity, CustomerRenderDialog.newInstance().apply {
            doubleGoldText = "翻倍领取"
            doubleCallback = { doubled++ }
        }).requireView()
        val tips = view.findViewById<TextView>(R.id.txt_tips2)
        Backend.idleUntil { tips.text.contains("1200") }
        assertTrue(tips.text.toString(), tips.text.contains("≈0.12元"))
        // Each tap on the double-gold button runs doubleCallback once.
        view.findViewById<TextView>(R.id.btn_doubleGold).performClick()
        assertEquals(1, doubled)
    }

    @Test
    fun afterSplashDialogShowsItsAdAndCallsBackOnCloseOrNoAd() {
        var closed = 0
        val dialog = show(activity, OnlyCustomerRenderDialog.newInstance().apply {
            setSspName("in_lh_dialog")
            setCloseCallback { closed++ }
        })
        val frame = dialog.requireView().findViewById<View>(R.id.fl_frame_ad)
        assertTrue(texts(frame).contains("信息流广告"))
        closeAd(frame)
        // Closing the ad runs the close callback once.
        assertEquals(1, closed)
        show(activity, OnlyCustomerRenderDialog.newInstance().apply {
            setSspName("in_not_configured")
            setCloseCallback { closed++ }
        })
        // An unconfigured slot calls back on show without any close, bringing the count to 2.
        assertEquals(2, closed)
    }
}
