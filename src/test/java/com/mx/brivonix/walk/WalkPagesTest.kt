/*
 * Opens the walk module's pages through KueRouter in a plain FragmentActivity and feeds them the
 * same inputs the app receives: battery broadcasts to the application, installed packages, Wi-Fi
 * state and main-looper time. setUp resets the shared Constants charge fields before any page
 * exists, because ChargeReceiver writes them and pages read them, so one test's charger state
 * cannot reach the next. Timed steps use idleFor with fixed durations, so those numbers decide how
 * far each animation or countdown has run.
 */
package com.mx.brivonix.walk

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.chongdian.datareport.BigDataReportHelp
import com.mx.brivonix.walk.component.MyRecyclerView
import com.mx.brivonix.walk.component.PageIndicatorView
import com.mx.brivonix.walk.utils.CoinStateHelper
import com.zm.common.router.KueRouter
import configs.APP_MAIN
import configs.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import testsupport.Backend

@RunWith(RobolectricTestRunner::class)
class WalkPagesTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var activity: FragmentActivity
    private lateinit var router: KueRouter

    @Before
    fun setUp() {
        Backend.start()
        Constants.CHARGE_CONNECTED = false
        Constants.CHARGE_MODE = 0
        // CUR_POWER 50 is the percent that connect and disconnect broadcasts report until a level
        // broadcast replaces it.
        Constants.CUR_POWER = 50
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        router = KueRouter.of(activity)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun open(path: String): Fragment {
        router.push(path)
        idle()
        return KueRouter.getCurrentFragment()!!
    }
    /**
     * With the default -1 no level extras are added, so ChargeReceiver keeps CUR_POWER; level 80
     * goes out at scale 100 and becomes 80 %.
     */
    private fun send(action: String, level: Int = -1) {
        val intent = Intent(action)
        if (level >= 0) intent.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
        app.sendBroadcast(intent)
        idle()
    }
    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()
    private fun Fragment.click(id: Int) { requireView().findViewById<View>(id).performClick(); idle() }
    private fun resOf(view: View) = shadowOf(view.background).createdFromResId
    /**
     * RecyclerView makes no view holders until it is measured and laid out; a 1080 by 1920 pass
     * lets findViewHolderForAdapterPosition return the rows a test clicks.
     */
    private fun laidOut(list: RecyclerView): RecyclerView {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list
    }
    /**
     * Taps row mode in the mode_select picker, then confirms through tv_sure in the modeSure
     * dialog; both are looked up among page's child fragments.
     */
    private fun pickMode(page: Fragment, mode: Int) {
        val picker = page.childFragmentManager.findFragmentByTag("mode_select")!!
        laidOut(picker.requireView().findViewById(R.id.rv_sel)).findViewHolderForAdapterPosition(mode)!!.itemView.performClick()
        idle()
        page.childFragmentManager.findFragmentByTag("modeSure")!!.click(R.id.tv_sure)
    }

    @Test
    fun chargeTabShowsLevelAndAppliesModes() {
        val page = open("/module_charge_optimization/index")
        // Only the shape of the storage texts is checked, not their figures.
        assertTrue(page.text(R.id.tv_storage_title).startsWith("内存已用"))
        assertTrue(page.text(R.id.tv_storage_hint).matches(Regex("空间已用.+/.+")))
        send(Intent.ACTION_BATTERY_CHANGED, 80)
        assertEquals("80%", page.text(R.id.tv_percent))
        // At 80 % with no charger the status offers optimisation, and tapping it only shows the
        // plug-in toast.
        assertEquals("18小时47分钟", page.text(R.id.tv_hint_charge_value))
        assertEquals("充电优化", page.text(R.id.tv_status))
        page.click(R.id.tv_status)
        assertEquals("请插上电源充电~", ShadowToast.getTextOfLatestToast())

        send(Intent.ACTION_POWER_CONNECTED)
        assertTrue(Constants.CHARGE_CONNECTED)
        assertEquals("标准模式", page.text(R.id.tv_status))
        val wifi = app.getSystemService(WifiManager::class.java)
        wifi.setWifiEnabled(true)
        // Wi-Fi is switched on first so that sleep mode, row 2, can be seen turning it off and
        // dimming the window to 0; row 0 then restores a negative brightness, the window default,
        // and Wi-Fi.
        pickMode(page, 2)
        assertEquals(2, Constants.CHARGE_MODE)
        assertEquals("睡眠模式", page.text(R.id.tv_status))
        assertEquals(0f, activity.window.attributes.screenBrightness, 0f)
        assertTrue(!wifi.isWifiEnabled)

        page.click(R.id.tv_status)
        pickMode(page, 0)
        assertEquals("标准模式", page.text(R.id.tv_status))
        assertTrue(activity.window.attributes.screenBrightness < 0)
        assertTrue(wifi.isWifiEnabled)

        // a page that is gone hears no more of the charger
        router.replace("/module_news/index")
        idle()
        // No assertion follows this broadcast: the test passes as long as nothing left behind by
        // the replaced page throws on the disconnect.
        send(Intent.ACTION_POWER_DISCONNECTED)
    }

    @Test
    fun saveBatteryFixesAppsThenCountsDown() {
        // with no apps to fix, the fix goes straight to the success page
        open("/module_walk/save_battery_page").click(R.id.tv_fix)
        // With no packages installed yet, 600 ms of looper time covers the whole run up to the
        // success page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals("/module_walk/save_battery_success_page", router.currentLocation)
        repeat(12) { i ->
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = "com.example.app$i"
                applicationInfo = ApplicationInfo().apply { packageName = "com.example.app$i" }
            })
        }
        val appMain = APP_MAIN
        // APP_MAIN points at the save-battery page so leaving the success page lands on a known
        // location; finally restores it even when an assertion fails.
        APP_MAIN = "/module_walk/save_battery_page"
        try {
            fixAppsThenCountDown()
        } finally {
            APP_MAIN = appMain
        }
    }

    private fun fixAppsThenCountDown() {
        val page = open("/module_walk/save_battery_page")
        val list = page.requireView().findViewById<RecyclerView>(R.id.rv_app)
        assertEquals(8, list.adapter!!.itemCount)
        page.click(R.id.tv_fix)
        // After 1750 ms, 3 of the 8 rows are gone, leaving 5; another 2500 ms, 4250 ms in all,
        // reaches the success page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1750))
        assertEquals(5, list.adapter!!.itemCount)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
        assertEquals("/module_walk/save_battery_success_page", router.currentLocation)

        val success = KueRouter.getCurrentFragment()!!
        assertEquals(View.VISIBLE, success.requireView().findViewById<View>(R.id.txt_dialog_dismiss).visibility)
        // img_dialog_dismiss appears after 3100 ms of countdown, while txt_dialog_dismiss is
        // visible from the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100))
        assertEquals(View.VISIBLE, success.requireView().findViewById<View>(R.id.img_dialog_dismiss).visibility)
        success.click(R.id.img_dialog_dismiss)
        assertEquals("/module_walk/save_battery_page", router.currentLocation)
        // leaving by the back icon mid-countdown stops the ticks that would touch the gone view
        open("/module_walk/save_battery_success_page").click(R.id.iv_back)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100))
        assertEquals("/module_walk/save_battery_page", router.currentLocation)
        // leaving the page mid-fix stops the fix: no success page follows
        open("/module_walk/save_battery_page").click(R.id.tv_fix)
        router.back()
        // 4500 ms is longer than the 4250 ms a full run took, so staying on save_battery_page
        // shows the run stopped when its page was left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500))
        assertEquals("/module_walk/save_battery_page", router.currentLocation)
    }

    @Test
    fun walkTabFollowsCoinStatesAndLevel() {
        CoinStateHelper.saveCoins(150, 1000)
        // Sticky, so the level 23 sent before the page opens still reaches its receiver on
        // registration; 23 % is expected to show ic_battery_two.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 23).putExtra(BatteryManager.EXTRA_SCALE, 100))
        val page = open("/module_walk/index")
        val option = page.requireView().findViewById<TextView>(R.id.tv_option)
        assertEquals("充电可自动赚取金币", page.text(R.id.tv_hint))
        assertEquals(R.drawable.ic_analog_charge_btn, resOf(option))
        assertEquals("23%", page.text(R.id.tv_power))
        assertEquals(R.drawable.ic_battery_two, shadowOf(page.requireView().findViewById<android.widget.ImageView>(R.id.iv_battery).drawable).createdFromResId)

        CoinStateHelper.saveCoins(250, 1000)
        send(Intent.ACTION_POWER_DISCONNECTED)
        assertEquals("你有250金币待领取", page.text(R.id.tv_hint))
        assertEquals(R.drawable.ic_take_money_btn, resOf(option))
        // Claiming the 250 pending coins sets the first value to 0 and takes the second from 1000
        // to 750.
        page.click(R.id.tv_option)
        val notice = page.childFragmentManager.findFragmentByTag("coinTips")!!
        assertEquals("恭喜获得250金币", notice.text(R.id.tv_tips))
        notice.click(R.id.tv_know)
        assertEquals(0, CoinStateHelper.getCurCoin())
        assertEquals(750, CoinStateHelper.getTotalCoin())

        CoinStateHelper.saveCoins(190, 200)
        send(Intent.ACTION_POWER_CONNECTED)
        // Charging with 190 and 200 is expected to count the coins up to 195 within 8000 ms of
        // looper time.
        Backend.idleUntil(8000) { page.text(R.id.tv_coin) == "195" }
        assertEquals("你已赚取了195金币", page.text(R.id.tv_hint))
        assertEquals(R.drawable.ic_chage_make_money_btn, resOf(option))
        send(Intent.ACTION_POWER_DISCONNECTED)

        CoinStateHelper.saveCoins(1000, 0)
        // Level 100 goes out before the disconnect so the battery image can reach ic_battery_five.
        send(Intent.ACTION_BATTERY_CHANGED, 100)
        send(Intent.ACTION_POWER_DISCONNECTED)
        assertEquals("今日金币已领完", page.text(R.id.tv_hint))
        assertEquals(R.drawable.ic_earn_more_coin_btn, resOf(option))
        assertEquals(R.drawable.ic_battery_five, shadowOf(page.requireView().findViewById<android.widget.ImageView>(R.id.iv_battery).drawable).createdFromResId)

        val indicator = page.requireView().findViewById<PageIndicatorView>(R.id.page_indicator)
        // Waits for the indicator's 3 dots, then jumps to page 1 without animation, which should
        // mark dot 1 active.
        Backend.idleUntil { indicator.childCount == 3 }
        page.requireView().findViewById<ViewPager2>(R.id.vp_campaign).setCurrentItem(1, false)
        idle()
        assertEquals(R.drawable.walk_page_indicator_act, shadowOf(indicator.getChildAt(1).background).createdFromResId)
        assertTrue(BigDataReportHelp.records().contains("recharge_page:in_s,2"))
    }

    @Test
    fun newsTabListsServedItems() {
        open("/module_news/index")
        // The ?. chain lets the wait go on while the list or its adapter does not exist yet; 5
        // served items are expected.
        Backend.idleUntil { activity.window.decorView.findViewById<RecyclerView>(R.id.rv_news)?.adapter?.itemCount == 5 }
        val list = laidOut(activity.window.decorView.findViewById(R.id.rv_news))
        assertTrue(list is MyRecyclerView)
        assertEquals("夜间充电的五个好习惯", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_news_title).text)
    }
}
