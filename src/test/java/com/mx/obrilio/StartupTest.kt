/*
 * Runs MainActivity under Robolectric against the test backend and follows the start path. It goes
 * through the splash and the ad splash, which is closed by advancing the looper by MAX_SHOW_MS. It
 * ends on the main page, whose bottom navigation shows the tabs the backend serves. Each test gets
 * a new ANDROID_ID, and tearDown closes any launched activity and resets global routing state.
 * toMain and toMainWith drive a start until the first tab is visible, and tabId turns a served
 * path into the menu id at its position. The tests cover pushes at cold and hot start, WeChat
 * sign-in, the agreement dialog, back handling, the after-splash ad config and shortcuts.
 */
package com.mx.obrilio

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.ShortcutManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import app.SysNotifyReceiver
import backend.BackendServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonArray
import com.jeremyliao.liveeventbus.LiveEventBus
import com.mx.brivonix.mine.component.SecretsFragment
import com.mx.brivonix.task.component.TaskFragment
import com.mx.brivonix.walk.component.ChargeOptimizationFragment
import com.mx.brivonix.walk.component.WalkFragment
import com.mx.obrilio.component.MainFragment
import com.mx.obrilio.component.SplashAdFragment
import com.mx.obrilio.component.SplashFragment
import com.mx.obrilio.viewmodule.MainViewModel
import com.mx.obrilio.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.zm.common.Kue
import com.zm.common.router.KueRouter
import configs.APP_MAIN
import configs.Constants
import configs.H5
import configs.TokenHelper
import configs.getSp
import helpers.BigDataReportHelper
import java.time.Duration
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import testsupport.Backend

/** The start-up path: splash, ad splash, main page and its tabs, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class StartupTest {
    /**
     * A getter, so every use reads the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * Read once per instance from the backend's "main" data. The list order is the order the tabs
     * take in the navigation menu.
     */
    private val served = BackendServer.data("main").getAsJsonArray("tabs").map { it.asJsonObject }

    @Before
    fun setUp() {
        Backend.start()
        // A new device for each test, so the server's per-device state starts empty.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, UUID.randomUUID().toString())
    }

    @After
    fun tearDown() {
        // Only tests that launched have a controller, and touching an uninitialized lateinit would
        // throw.
        if (::controller.isInitialized) controller.close()
        LiveEventBus.get("PUSHGO", Intent::class.java).post(Intent())
        // APP_MAIN is a top-level mutable, so it is put back to the default for the next test.
        APP_MAIN = "/app/index"
    }

    private fun launch(intent: Intent = Intent(app, MainActivity::class.java)) {
        // setup() drives the activity through create, start and resume, so the splash is already
        // current when it returns.
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    /** [agreed]: the agreement flag to store before the start, null to keep it. */
    private fun toMain(intent: Intent = Intent(app, MainActivity::class.java), agreed: Boolean? = true): MainFragment {
        // A null agreed leaves the stored flag untouched. This lets a second start see whatever
        // the first run wrote.
        agreed?.let { getSp(Kue.kue).edit().putBoolean("isShowedUserAgreement", it).apply() }
        launch(intent)
        // The ad splash closes on its own after MAX_SHOW_MS, so the main looper is advanced by
        // exactly that much.
        Backend.idleUntil { KueRouter.getCurrentFragment() is SplashAdFragment }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashAdFragment.MAX_SHOW_MS))
        // The first menu item turns visible only once the served tabs are applied, which marks the
        // main page as ready.
        Backend.idleUntil { (KueRouter.getCurrentFragment() as? MainFragment)?.let { nav(it).menu.getItem(0).isVisible } == true }
        return KueRouter.getCurrentFragment() as MainFragment
    }

    private fun nav(main: MainFragment) = main.requireView().findViewById<BottomNavigationView>(R.id.bottom_navigation)

    /**
     * Maps by position in the served list, e.g. the second served path gives navigation_1. A path
     * that is not served gives index -1 and throws.
     */
    private fun tabId(path: String) = listOf(R.id.navigation_0, R.id.navigation_1, R.id.navigation_2)[served.indexOfFirst { it["path"].asString == path }]

    private val fm get() = controller.get().supportFragmentManager

    @Test
    fun coldStartGoesThroughAdSplashToServedTabs() {
        val main = toMain()
        // The menu holds at least five items, but only the visible ones come from the served tabs.
        val titles = (0 until 5).map { nav(main).menu.getItem(it) }.filter { it.isVisible }.map { it.title.toString() }
        assertEquals(served.map { it["name"].asString }, titles)
        // Lets the tab fragment transaction finish before asking which child is shown.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.childFragmentManager.fragments.filter { it.isAdded && !it.isHidden }.single() is WalkFragment)
    }

    @Test
    fun reviewStateOneOpensReviewPage() {
        // Only the version name changes before launch. The test expects that to set the review
        // state and route to the review index.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "9.9.9-review"
        launch()
        Backend.idleUntil { KueRouter.of(controller.get()).currentLocation == "/sport_zy/zy_index" }
        assertTrue(Constants.DYNAMIC_REVIEW_STATE)
    }

    @Test
    fun failedTempUserLeavesSplashWithToast() {
        // Stores this device id under "udi" before launch; the test then expects user setup to
        // fail.
        app.getSharedPreferences("magicx_device", 0).edit().putString("udi", "unknown-device").commit()
        launch()
        // The wait ends on the expected toast, and the splash must still be current, since the
        // start did not go on.
        Backend.idleUntil { ShadowToast.getTextOfLatestToast() == "初始化用户信息失败，请稍后再试！" }
        assertTrue(KueRouter.getCurrentFragment() is SplashFragment)
    }

    @Test
    fun hotStartDeliversPendingNotificationPush() {
        val main = toMain()
        // Sends the app to the background, so the later resume is a hot start.
        controller.pause().stop()
        SysNotifyReceiver().onReceive(app, Intent(SysNotifyReceiver.ACTION_OPEN).putExtra("path", "/module_task/index"))
        // The receiver's started intent is handed back as the new intent, as the system would on a
        // notification tap.
        controller.newIntent(shadowOf(app).nextStartedActivity).restart().resume()
        // Right after resume the splash is current. The same main instance must come back later
        // with the pushed tab selected.
        assertTrue(KueRouter.getCurrentFragment() is SplashFragment)
        Backend.idleUntil { KueRouter.getCurrentFragment() === main && nav(main).selectedItemId == tabId("/module_task/index") }
    }

    @Test
    fun hotStartAfterAdDeliversPendingPushOnce() {
        val main = toMain()
        controller.pause().stop()
        // This hot start carries its push on the intent itself, and it also goes through the ad
        // splash.
        controller.newIntent(Intent(app, MainActivity::class.java).putExtra("push", "/module_charge_optimization/index")).restart().resume()
        Backend.idleUntil { KueRouter.getCurrentFragment() is SplashAdFragment }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashAdFragment.MAX_SHOW_MS))
        Backend.idleUntil { nav(main).selectedItemId == tabId("/module_charge_optimization/index") }
        Thread.sleep(1500) // past the main page's own push of its intent, 1 s after resume
        shadowOf(Looper.getMainLooper()).idle()
        // Had the push been routed a second time, another page would be current instead of the
        // main page.
        assertSame(main, KueRouter.getCurrentFragment())
    }

    @Test
    fun pushDuringColdSplashOpensWithMainAndNotAgainAtHotStart() {
        // The flag is written directly, because the push must arrive while the splash is still
        // showing, before toMain's waits.
        getSp(Kue.kue).edit().putBoolean("isShowedUserAgreement", true).apply()
        launch()
        assertTrue(KueRouter.getCurrentFragment() is SplashFragment)
        // The new intent arrives while the splash is current; it is delivered only once main is
        // reached.
        controller.newIntent(Intent(app, MainActivity::class.java).putExtra("push", "/module_task/index"))
        Backend.idleUntil { KueRouter.getCurrentFragment() is SplashAdFragment }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashAdFragment.MAX_SHOW_MS))
        Backend.idleUntil { (KueRouter.getCurrentFragment() as? MainFragment)?.let { nav(it).selectedItemId == tabId("/module_task/index") } == true }
        val main = KueRouter.getCurrentFragment() as MainFragment
        // A later tab choice by the user must survive the next hot start.
        nav(main).selectedItemId = tabId("/module_charge_optimization/index")
        controller.pause().stop().restart().resume()
        Backend.idleUntil { KueRouter.getCurrentFragment() is SplashAdFragment }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashAdFragment.MAX_SHOW_MS))
        Backend.idleUntil { KueRouter.getCurrentFragment() === main }
        Thread.sleep(1500) // past the main page's own push of its intent, 1 s after resume
        shadowOf(Looper.getMainLooper()).idle()
        // The tab stays on the user's choice, so the cold-start push was not replayed at hot
        // start.
        assertEquals(tabId("/module_charge_optimization/index"), nav(main).selectedItemId)
    }

    @Test
    fun weChatSignInAnsweredWhileAwayClosesLoginOnReturn() {
        val main = toMain()
        // Opens the login page with from=mine, which appears again in the success report checked
        // below.
        KueRouter.of(controller.get()).push("/module_mine/index/login", mapOf("from" to "mine"))
        shadowOf(Looper.getMainLooper()).idle()
        // Ticks the agreement box on the login page, then reports WeChat as installed by adding
        // its package.
        controller.get().findViewById<CheckBox>(com.mx.brivonix.mine.R.id.cbCheck).isChecked = true
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        controller.get().findViewById<View>(com.mx.brivonix.mine.R.id.login_by_wx).performClick()
        controller.pause().stop()
        // Snapshots the token and the report count, so the checks see only what the sign-in
        // changed.
        val token = TokenHelper.getToken(app)
        val reports = BigDataReportHelper.recorded.size
        // The answer arrives while the main activity is stopped. A fresh code per run keeps the
        // backend from seeing a repeat.
        Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
            .onResp(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "code-" + System.nanoTime() })
        // A changed token shows the backend accepted the code before the app returns.
        Backend.idleUntil { TokenHelper.getToken(app) != token }
        controller.restart().resume()
        shadowOf(Looper.getMainLooper()).idle()
        // On return the login page is gone and the same main page is current.
        assertSame(main, KueRouter.getCurrentFragment())
        assertTrue(BigDataReportHelper.recorded.drop(reports).contains("user_action|login|login_success|null|null|mine"))
    }

    @Test
    fun agreementDialogOnFirstRunLinksToSecretsAndNotAfterAgreeing() {
        // A false flag means a first run, so the agreement dialog tagged "shoesAddition" is shown.
        toMain(agreed = false)
        Backend.idleUntil { fm.findFragmentByTag("shoesAddition")?.view != null }
        val dialog = fm.findFragmentByTag("shoesAddition") as DialogFragment
        dialog.requireView().findViewById<View>(R.id.user_agreement_link).performClick()
        Backend.idleUntil { KueRouter.getCurrentFragment() is SecretsFragment }
        assertEquals(H5.USER_AGREEMENT, KueRouter.getCurrentFragment()!!.requireArguments().getString("url"))
        // Back leaves the secrets page. The dialog must still be added with a view, so that agree
        // can be clicked.
        controller.get().onBackPressed()
        Backend.idleUntil { KueRouter.getCurrentFragment() is MainFragment && dialog.isAdded && dialog.view != null }
        dialog.requireView().findViewById<View>(R.id.user_agreement_agree).performClick()
        // The second start keeps the flag that agreeing stored, and no dialog follows.
        controller.close()
        toMain(agreed = null)
        assertNull(fm.findFragmentByTag("shoesAddition"))
    }

    @Test
    fun selectingTabShowsOnlyItsPage() {
        val main = toMain()
        nav(main).selectedItemId = tabId("/module_charge_optimization/index")
        shadowOf(Looper.getMainLooper()).idle()
        val shown = main.childFragmentManager.fragments.filter { it.isAdded && !it.isHidden }
        assertTrue(shown.single() is ChargeOptimizationFragment)
        // The tab page's view must sit directly in fl_container.
        assertTrue(shown.single().requireView().parent === main.requireView().findViewById(R.id.fl_container))
    }

    /** The main page with [tabs] served in place of the stand-in's own list. */
    private fun toMainWith(tabs: List<com.google.gson.JsonObject>): MainFragment {
        val list = JsonArray().apply { tabs.forEach(::add) }
        BackendServer.route("/nav_tabs") { list }
        // The route is replaced in the finally block even if the start fails, so later tests get
        // the default tab list.
        try {
            return toMain().also { shadowOf(Looper.getMainLooper()).idle() }
        } finally { // the stand-in's own route again
            Class.forName("backend.MainApi").getDeclaredMethod("register").apply { isAccessible = true }.invoke(null)
        }
    }

    /**
     * single throws unless exactly one child page is added and visible.
     */
    private fun shownTab(main: MainFragment) = main.childFragmentManager.fragments.single { it.isAdded && !it.isHidden }

    @Test
    fun taskTabServedFirstOpensAloneAndTabsStillSwitch() {
        // sortedBy on a Boolean puts false first, so the task tab moves to the front and the rest
        // keep their served order.
        val main = toMainWith(served.sortedBy { it["path"].asString != "/module_task/index" })
        // The first menu item carries the task tab's title.
        assertEquals("任务", nav(main).menu.getItem(0).title)
        assertTrue(shownTab(main) is TaskFragment)
        nav(main).selectedItemId = R.id.navigation_1
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shownTab(main) is WalkFragment)
    }

    @Test
    fun tabWithNoPageTakesNoPlaceAndLaterTabsOpenTheirOwnPages() {
        // The tab has a name and a path but no page behind it. It must get no menu item and must
        // not shift later tabs.
        val noPage = com.google.gson.JsonObject().apply { addProperty("name", "我的"); addProperty("path", "/module_mine/index") }
        val main = toMainWith(listOf(noPage) + served)
        val titles = (0 until 5).map { nav(main).menu.getItem(it) }.filter { it.isVisible }.map { it.title.toString() }
        assertEquals(served.map { it["name"].asString }, titles)
        // The task page already exists but stays hidden until its tab is selected.
        assertTrue(main.childFragmentManager.fragments.single { it is TaskFragment }.isHidden)
        nav(main).selectedItemId = tabId("/module_task/index")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shownTab(main) is TaskFragment)
    }

    @Test
    fun shortcutStartIsReportedAtStartAndNotAgainOnResume() {
        // Counts the shortcut-click reports that carry the shortcut id 77 used below.
        val clicks = { BigDataReportHelper.recorded.count { it == "user_action|shortcut|shortcut_click|null|null|77" } }
        val main = toMain(Intent(app, MainActivity::class.java).putExtra("shortcutId", 77).putExtra("push", "/module_task/index"))
        Backend.idleUntil { nav(main).selectedItemId == tabId("/module_task/index") }
        Thread.sleep(1500) // past the main page's own push of its intent, 1 s after resume
        shadowOf(Looper.getMainLooper()).idle()
        val atStart = clicks()
        assertTrue(atStart > 0)
        // Pausing and resuming gives the main page's re-push one more chance to report; the count
        // must stay the same.
        controller.pause().resume()
        Thread.sleep(1500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(atStart, clicks())
    }

    @Test
    fun backShowsDialogThenSecondPressWithin5sGoesHome() {
        toMain()
        // The first back press shows the "back" dialog rather than leaving.
        controller.get().onBackPressed()
        Backend.idleUntil { fm.findFragmentByTag("back") != null }
        (fm.findFragmentByTag("back") as DialogFragment).dismiss()
        // After the dialog, the next press only shows a toast, and the press after it starts the
        // home screen.
        controller.get().onBackPressed()
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        controller.get().onBackPressed()
        assertTrue(shadowOf(controller.get()).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
    }

    @Test
    fun pushWhileRunningIsRoutedOnceAndNextStartOpensItsOwnPush() {
        val first = toMain()
        // A new intent while the app is in the foreground moves the selected tab on the running
        // main page.
        controller.newIntent(Intent(app, MainActivity::class.java).putExtra("push", "/module_charge_optimization/index"))
        Backend.idleUntil { nav(first).selectedItemId == tabId("/module_charge_optimization/index") }
        controller.close()
        SysNotifyReceiver().onReceive(app, Intent(SysNotifyReceiver.ACTION_OPEN).putExtra("path", "/module_task/index"))
        // Starts the activity with the intent the receiver produced.
        launch(shadowOf(app).nextStartedActivity) // a push start skips the splash ad
        Backend.idleUntil { (KueRouter.getCurrentFragment() as? MainFragment)?.let { nav(it).selectedItemId == tabId("/module_task/index") } == true }
        Thread.sleep(1500) // past the main page's own push of its intent, 1 s after resume
        shadowOf(Looper.getMainLooper()).idle()
        // The task tab is still selected after the main page's own push, so the closed run's push
        // did not come back.
        assertEquals(tabId("/module_task/index"), nav(KueRouter.getCurrentFragment() as MainFragment).selectedItemId)
    }

    @Test
    fun afterSplashAdConfigCyclesAdTypesThenStops() {
        val main = toMain()
        val config = ViewModelProviders.of(controller.get()).get(MainViewModel::class.java).getAfterSplashAdConfig()
        // Each round advances both the looper and real time by 600 ms, then posts a
        // commercialization PUSHGO. It waits for a new config object, not for a changed value.
        val seen = (1..4).map {
            val before = config.value
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
            Thread.sleep(600)
            LiveEventBus.get("PUSHGO", Intent::class.java).post(Intent().putExtra("from", "commercialization"))
            Backend.idleUntil { config.value != null && config.value !== before }
            config.value!!.is_show to config.value!!.ad_type
        }
        // Three shows with ad types 1, 2 and 3, then is_show 2 with type 0.
        assertEquals(listOf(1 to 1, 1 to 2, 1 to 3, 2 to 0), seen)
        assertTrue(main.requireView().findViewById<FrameLayout>(R.id.main_pager).childCount > 0)
    }

    @Test
    fun dynamicShortcutsAreTheHighestSortedServed() {
        val manager = app.getSystemService(ShortcutManager::class.java)
        // Allows only two dynamic shortcuts, so the app must choose which served shortcuts to
        // keep.
        shadowOf(manager).setMaxShortcutCountPerActivity(2)
        launch()
        Backend.idleUntil { manager.dynamicShortcuts.isNotEmpty() }
        assertEquals(setOf("shortcut2", "shortcut3"), manager.dynamicShortcuts.map { it.id }.toSet())
    }
}
