/*
 * Runs the review pages in real hosts. FirstFragment is reached through the router at
 * /sport_zy/zy_index, with its static layout set to a LayoutHolder built on the host beforehand.
 * The tests cover the once-only user agreement dialog, the clock list and its tap record, and the
 * battery statistics lists with their shares, both from installed packages and from
 * BatteryReportManager.report. They also cover the four power comparators, the charge tab reading
 * the sticky battery broadcast, and the clearing of a stale record. Preferences are reset before
 * each test and every host is torn down after it.
 */
package com.zm.sport_zy

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.BatteryManager
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mx.obrilio.MainActivity
import com.mx.brivonix.walk.component.UserAgreementDialog
import com.zm.common.BaseActivity
import com.zm.common.Kue
import com.zm.common.router.KueRouter
import com.zm.common.util.DialogPoolManager
import com.zm.sport_zy.bean.AppPowerInfo
import com.zm.sport_zy.fragment.*
import com.zm.sport_zy.layout.LayoutHolder
import com.zm.sport_zy.manager.BatteryReportManager
import configs.getSp
import org.junit.Assert.*
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import testsupport.Backend

@RunWith(RobolectricTestRunner::class)
class ReviewPagesTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each access reads the preferences of Kue.kue at that moment.
     */
    private val sp get() = Kue.kue.getSp()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun info(name: String, power: Float) = AppPowerInfo(null, name, power)
    private val hosts = mutableListOf<ActivityController<out BaseActivity>>()
    /**
     * Every host's controller is kept, so tearDown can take each one through its lifecycle to
     * destroy.
     */
    private fun <T : BaseActivity> host(type: Class<T>) = Robolectric.buildActivity(type).also { hosts += it }.setup().get()

    @Before
    fun setUp() {
        // The agreement flag is preset to true so its dialog does not open, and the main dialog
        // pool is destroyed so nothing queued by an earlier test is shown.
        sp.edit().clear().putBoolean("isShowedUserZyAgreement", true).commit()
        DialogPoolManager.destroy("main")
    }

    @After
    fun tearDown() {
        hosts.forEach { it.pause().stop().destroy() }
    }

    /** Opens the review home in a new host; it shows battery statistics first. */
    private fun openHome(): BaseActivity {
        val activity = host(BaseActivity::class.java)
        // FirstFragment reads its layout from this static field, so the field must hold a
        // LayoutHolder for this host before the push.
        FirstFragment.layout = LayoutHolder(activity)
        KueRouter.of(activity).push("/sport_zy/zy_index")
        idle()
        return activity
    }

    /** Each row of a list as (name, power text). */
    private fun rows(activity: BaseActivity, id: Int): List<Pair<String, String>> {
        val list = activity.findViewById<RecyclerView>(id)
        val adapter = list.adapter!!
        return (0 until adapter.itemCount).map {
            // Each position gets a freshly created and bound holder, so every row is read whether
            // or not the list has attached a child for it.
            val holder = adapter.createViewHolder(list, 0)
            adapter.bindViewHolder(holder, it)
            val row = holder.itemView
            row.findViewById<TextView>(R.id.tv_app_name).text.toString() to row.findViewById<TextView>(R.id.tv_app_power).text.toString()
        }
    }

    private fun share(activity: BaseActivity, id: Int) =
        activity.findViewById<TextView>(id).text.toString().filter { it.isDigit() || it == '.' }.toDouble()

    @Test
    fun reviewStateStartsOnReviewHomeWithAgreementOnce() {
        Backend.start()
        sp.edit().putBoolean("isShowedUserZyAgreement", false).commit()
        // With the agreement flag false and this version name, the host is expected to land on
        // FirstFragment with the agreement dialog open.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "9.9.9-review"
        val activity = host(MainActivity::class.java)
        Backend.idleUntil { KueRouter.getCurrentFragment() is FirstFragment }
        val home = KueRouter.getCurrentFragment() as FirstFragment
        val dialog = home.childFragmentManager.findFragmentByTag("ZyHealthFragment") as UserAgreementDialog
        // Agreeing stores the flag, so the new FirstFragment opened by replace has no agreement
        // dialog.
        dialog.requireView().findViewById<View>(com.mx.brivonix.walk.R.id.user_agreement_agree).performClick()
        idle()
        assertTrue(sp.getBoolean("isShowedUserZyAgreement", false))
        FirstFragment.layout = LayoutHolder(activity)
        KueRouter.of(activity).replace("/sport_zy/zy_index")
        idle()
        val again = KueRouter.getCurrentFragment() as FirstFragment
        assertNotSame(home, again)
        assertNull(again.childFragmentManager.findFragmentByTag("ZyHealthFragment"))
    }

    @Test
    fun clockPageListsItemsAndTapChecksToday() {
        val activity = openHome()
        activity.findViewById<View>(R.id.zy_home_tab_clock).performClick()
        idle()
        val list = activity.findViewById<RecyclerView>(R.id.hw_clock_list)
        fun row(index: Int): View {
            val holder = list.adapter!!.createViewHolder(list, 0)
            list.adapter!!.bindViewHolder(holder, index)
            return holder.itemView
        }
        assertEquals(7, list.adapter!!.itemCount)
        // Taps row 2's image; the row is then bound again to read the text and drawable it now
        // shows.
        row(2).findViewById<ImageView>(R.id.hw_clock_img).performClick()
        val checked = row(2)
        assertEquals("连续1天", checked.findViewById<TextView>(R.id.hw_clock_item_text).text.toString())
        assertEquals(R.drawable.shape_select_solid,
            shadowOf(checked.findViewById<ImageView>(R.id.hw_clock_img).drawable).createdFromResId)
        // The record stores the tapped index, 2.
        assertEquals("2", sp.getString("KEY_RECORD", null))
    }

    @Test
    fun batteryStatisticsSplitsTopTenOfEachWithSharesOf100() {
        val pm = shadowOf(app.packageManager)
        // Installs twelve system packages and twelve user packages, so each group has more apps
        // than a list holds.
        for (i in 1..12) {
            for (system in listOf(true, false)) {
                val name = (if (system) "sys.app" else "user.app") + i
                pm.installPackage(PackageInfo().apply {
                    packageName = name
                    applicationInfo = ApplicationInfo().apply {
                        packageName = name
                        flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0
                    }
                })
            }
        }
        val activity = openHome()
        idle()
        val soft = rows(activity, R.id.rv_soft_list)
        val hard = rows(activity, R.id.rv_hard_list)
        assertEquals(10, soft.size)
        assertEquals(10, hard.size)
        // The hard list holds only system apps and the soft list only user apps, ten rows each.
        assertTrue(hard.all { it.first.startsWith("sys.") } && soft.none { it.first.startsWith("sys.") })
        for (list in listOf(soft, hard)) {
            val powers = list.map { it.second.filter { c -> c.isDigit() || c == '.' }.toDouble() }
            assertEquals(powers.sortedDescending(), powers)
        }
        // The two shares add up to 100, within 0.02 of rounding.
        assertEquals(100.0, share(activity, R.id.tv_soft_ware) + share(activity, R.id.tv_soft_hardware), 0.02)
    }

    @Test
    fun reportReplacesListsAndShares() {
        val activity = openHome()
        BatteryReportManager.getInstance(activity)
            .report(mutableListOf(info("a", 1f), info("b", 2f)), mutableListOf(info("c", 1f)))
        idle()
        assertEquals(listOf("b", "a"), rows(activity, R.id.rv_soft_list).map { it.first })
        assertEquals(listOf("c"), rows(activity, R.id.rv_hard_list).map { it.first })
        assertEquals(75.0, share(activity, R.id.tv_soft_ware), 0.001)
        assertEquals(25.0, share(activity, R.id.tv_soft_hardware), 0.001)
    }

    @Test
    fun comparatorsOrderByPowerHighestFirst() {
        // Each comparator must put the highest power first.
        for (comparator in listOf<Comparator<AppPowerInfo>>(HardwarePowerComparator(), SoftwarePowerComparator(),
                SystemAppPowerComparator(), UserAppPowerComparator())) {
            val list = mutableListOf(info("low", 1f), info("high", 3f), info("mid", 2f))
            list.sortWith(comparator)
            assertEquals(listOf("high", "mid", "low"), list.map { it.appName })
        }
    }

    @Test
    fun chargeOptimizationShowsItsLayout() {
        // A sticky broadcast with level 80 of scale 100 while charging, read by the charge tab as
        // 80%.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
            .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING))
        val activity = openHome()
        activity.findViewById<View>(R.id.zy_home_tab_charge).performClick()
        idle()
        assertEquals("当前电量 80%", activity.findViewById<TextView>(R.id.zy_charge_level_text).text.toString())
        assertEquals("正在充电", activity.findViewById<TextView>(R.id.zy_charge_state_text).text.toString())
        // After the switch the statistics list is no longer in the view tree.
        assertNull(activity.findViewById<View>(R.id.rv_soft_list))
    }

    @Test
    fun outdatedDateClearsRecord() {
        // KEY_DATE is set two days back (2 × 86 400 000 ms); opening the home page removes
        // KEY_RECORD.
        sp.edit().putString("KEY_RECORD", "0,3").putLong("KEY_DATE", System.currentTimeMillis() - 2 * 86_400_000L).commit()
        openHome()
        assertFalse(sp.contains("KEY_RECORD"))
    }
}
