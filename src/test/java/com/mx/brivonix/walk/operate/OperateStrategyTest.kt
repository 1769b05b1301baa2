/*
 * Drives the operation pop-up strategies inside a Robolectric activity and counts how many
 * OperateDialog pop-ups they show over simulated minutes. The init builds a two-level fragment
 * tree: a parent Page in the activity's content view, and the host Page inside the parent's
 * container. The strategy therefore runs against a nested fragment with its own child manager.
 * shows() starts a strategy on that host and steps time in idle(30) slices, two per minute. It
 * dismisses every visible dialog so the next one can appear. The tests then compare the count with
 * what OperateCounter has stored.
 */
package com.mx.brivonix.walk.operate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.mx.brivonix.walk.data.OperateConfig
import com.mx.brivonix.walk.data.OperateConfigPeriod
import com.mx.brivonix.walk.operate.check.FragmentChecker
import com.mx.brivonix.walk.operate.strategy.IntervalStrategy
import com.mx.brivonix.walk.operate.strategy.OperateStrategy
import com.zm.common.util.DialogPoolManager
import component.AdTestSupport
import configs.Constants
import kotlinx.coroutines.isActive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class OperateStrategyTest {

    /**
     * A fragment whose whole view is a FrameLayout carrying the CONTAINER id, so child fragments
     * can be added into it.
     */
    class Page : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            FrameLayout(requireContext()).apply { id = CONTAINER }
    }

    private val activity = AdTestSupport.activity()
    private val host = Page()

    init {
        // Drops the "main" dialog pool, so this instance starts without pooled dialogs.
        DialogPoolManager.destroy("main")
        val parent = Page()
        // commitNow makes the parent's view, and so its CONTAINER, exist before the host is added
        // into it; a plain commit would leave the container missing on the next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, parent).commitNow()
        parent.childFragmentManager.beginTransaction().add(CONTAINER, host).commitNow()
    }

    /**
     * Only the type and periods vary. The interval test expects 2 shows over six minutes with
     * these fixed values.
     */
    private fun config(type: Int, periods: List<OperateConfigPeriod>?) =
        OperateConfig(7, type, 60, 2, periods, 100, null, "", 1, 1, "", 1)

    /** How many pop-ups [minutes] of the strategy show (each closed at once). */
    private fun shows(config: OperateConfig, minutes: Int): Int {
        OperateStrategy.startStrategy(config, host, FragmentChecker(host), true)
        var shown = 0
        repeat(minutes * 2) {
            AdTestSupport.idle(30)
            // The safe cast gives null when no dialog is tagged "OperateDialog", and then nothing
            // is counted.
            val dialog = host.childFragmentManager.findFragmentByTag("OperateDialog") as? OperateDialog
            // Only a dialog that is actually showing counts. Dismissing it at once frees the
            // strategy to show its next one.
            if (dialog?.dialog?.isShowing == true) {
                shown++
                dialog.dismiss()
            }
        }
        return shown
    }

    @Test
    fun intervalShowsAtMostPopupFrequencyTimes() {
        // Six minutes is 12 idle slices, yet only two pop-ups appear.
        assertEquals(2, shows(config(1, null), 6))
        assertEquals(2, OperateCounter.count(Constants.UID, activity))
        // stop cancels the wait the strategy launched
        val stopped = IntervalStrategy(config(1, null), host, FragmentChecker(host)).apply { start(); stop() }
        // isActive is the coroutine-scope flag, so false means stop() cancelled the scope's jobs.
        assertFalse(stopped.isActive)
    }

    @Test
    fun periodShowsOnceInsideItsPeriodAndNotOutside() {
        // Minutes since midnight, e.g. 14:05 gives 845.
        val now = Calendar.getInstance().let { it[Calendar.HOUR_OF_DAY] * 60 + it[Calendar.MINUTE] }
        // at(845) gives "14:05:00".
        fun at(minute: Int) = "%02d:%02d:00".format(minute / 60, minute % 60)
        // The window runs from one minute ago to five minutes ahead, clamped to 0..1439 so it
        // stays within the day; at 845 it is "14:04:00" to "14:10:00".
        val inside = OperateConfigPeriod(at(maxOf(0, now - 1)), at(minOf(1439, now + 5)))
        // The other half of the day is used, so this period can never contain now: before noon
        // (720) it is the evening hour, otherwise the early-morning one.
        val outside = if (now < 720) OperateConfigPeriod("20:00:00", "21:00:00") else OperateConfigPeriod("02:00:00", "03:00:00")
        // The outside period is listed first, so the single show must come from matching the time,
        // not from taking the first entry.
        assertEquals(1, shows(config(2, listOf(outside, inside)), 4))
        // Only the period that produced the show is recorded.
        assertEquals(listOf(inside), OperateCounter.getShownPeriods(Constants.UID, activity))
    }

    private companion object {
        const val CONTAINER = 0x7f0f_0001
    }
}
