/*
 * Drives the login page inside a real BaseActivity and checks only what shows from outside:
 * toasts, the router's location, started activities, reports and logs. setUp pushes phone login
 * and then login over it, so back from login lands on phone login, and tearDown takes the activity
 * through its lifecycle. Main-looper work runs only when idle is called, so each click drains it
 * before assertions.
 */
package com.mx.brivonix.mine

import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import com.chongdian.datareport.BigDataReportHelp
import com.mx.obrilio.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.zm.common.BaseActivity
import com.zm.common.router.KueRouter
import configs.Constants
import configs.H5
import org.junit.Assert.*
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import testsupport.Backend

@RunWith(RobolectricTestRunner::class)
// The WeChat SDK's classes carry no stack map frames; instrumenting them has Robolectric compute them.
class LoginTest {
    private val app = RuntimeEnvironment.getApplication()
    private val host = Robolectric.buildActivity(BaseActivity::class.java)
    private val activity get() = host.get()
    private val router get() = KueRouter.of(activity)
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Returns performClick's result after draining the looper, so posted UI changes are visible to
     * the next assertion.
     */
    private fun click(id: Int) = activity.findViewById<View>(id).performClick().also { idle() }

    @Before
    fun setUp() {
        Backend.start()
        // saveReviewState(false) picks the plain agreement links;
        // agreementLinksOpenSecretsWithTheirUrl switches the state per pass.
        Constants.saveReviewState(false)
        host.setup()
        router.push("/module_mine/index/phonelogin")
        router.push("/module_mine/index/login", mapOf("from" to "mine"))
        idle()
    }

    @After
    fun tearDown() {
        host.pause().stop().destroy()
    }

    private fun tick() {
        activity.findViewById<CheckBox>(R.id.cbCheck).isChecked = true
    }

    private fun answer(resp: BaseResp) =
        Robolectric.buildActivity(WXEntryActivity::class.java).setup().get().onResp(resp)

    @Test
    fun untickedButtonsOnlyToastButReport() {
        // Existing records are counted first, so only the reports from these two clicks are
        // compared, in click order.
        val reports = BigDataReportHelp.records().size
        click(R.id.login_by_wx)
        click(R.id.button_login)
        assertEquals("请先勾选同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("login_page:wx_c", "login_page:oc_c"), BigDataReportHelp.records().drop(reports))
        assertEquals("/module_mine/index/login", router.currentLocation)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun tickedWeChatLoginNeedsWeChatThenSendsAuth() {
        tick()
        click(R.id.login_by_wx)
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast())
        // Installing a package with that name lets the second press pass the installed check and
        // send the auth request.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        click(R.id.login_by_wx)
        // Drains the queue of started activities and keeps the last one, whose extras carry the
        // SendAuth request.
        val sent = generateSequence { shadowOf(app).nextStartedActivity }.last()
        val req = SendAuth.Req().apply { fromBundle(sent.extras) }
        assertEquals("snsapi_userinfo", req.scope)
        assertEquals("app_cddq", req.state)
    }

    @Test
    fun errorIsLoggedOnlyWhileLoginIsCurrent() {
        // With phone login pushed over login, the denied answer arrives while login is not
        // current; after back, the empty code logs, and a single "invalid code" entry shows the
        // first answer logged nothing.
        router.push("/module_mine/index/phonelogin")
        answer(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_AUTH_DENIED; errStr = "denied" })
        idle()
        router.back()
        answer(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "" })
        Backend.idleUntil { ShadowLog.getLogsForTag("LoginError").isNotEmpty() }
        assertEquals(listOf("invalid code"), ShadowLog.getLogsForTag("LoginError").map { it.msg })
    }

    @Test
    fun agreementLinksOpenSecretsWithTheirUrl() {
        // Each pass opens both links, checks the url argument secrets received, and goes back so
        // the next click starts from login.
        for (review in listOf(false, true)) {
            Constants.saveReviewState(review)
            for ((link, url) in listOf(R.id.show_user to (if (review) H5.HW_USER_AGREEMENT else H5.USER_AGREEMENT),
                    R.id.show_mis to (if (review) H5.HW_PRIVACE_POLICY else H5.PRIVACE_POLICY))) {
                click(link)
                assertEquals("/module_mine/index/secrets", router.currentLocation)
                assertEquals(url, KueRouter.getCurrentFragment()!!.requireArguments().getString("url"))
                router.back()
                idle()
            }
        }
    }
}
