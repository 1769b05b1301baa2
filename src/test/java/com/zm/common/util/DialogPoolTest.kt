/*
 * Checks the pool that DialogPoolManager.create returns. It shows one PriorityDialog at a time:
 * the first dialog put is shown at once. After a dismiss, the next dialog shown is the
 * highest-priority one whose DialogChecker passes. showing() drains the main looper and returns
 * the indices of the dialogs currently added.
 */
package com.zm.common.util

import android.os.Looper
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DialogPoolTest {

    @Test
    fun showsOneAtATimeByPriorityWhenItsCheckerPasses() {
        val fm = Robolectric.buildActivity(FragmentActivity::class.java).setup().get().supportFragmentManager
        val pool = DialogPoolManager.create("test")
        val dialogs = List(4) { DialogFragment() }
        var gateOpen = false
        val shown = mutableListOf<String>()
        fun showing(): List<Int> {
            shadowOf(Looper.getMainLooper()).idle()
            return dialogs.indices.filter { dialogs[it].isAdded }
        }

        pool.put(DialogPool.PriorityDialog(dialogs[0], "first", fm).apply { setDialogShowCallback { shown += "first" } })
        pool.put(DialogPool.PriorityDialog(dialogs[1], "low", fm, 1))
        pool.put(DialogPool.PriorityDialog(dialogs[2], "gated", fm, 10, object : DialogChecker {
            override fun check() = gateOpen
        }))
        pool.put(DialogPool.PriorityDialog(dialogs[3], "high", fm, 5).apply { setDialogShowCallback { shown += "high" } })
        // Dialog 0 is shown on put because nothing was showing; the later puts wait in the pool.
        assertEquals(listOf(0), showing())
        assertEquals(listOf("first"), shown)

        dialogs[0].dismiss()
        // The gated dialog (priority 10) is skipped while its checker returns false, and priority
        // 5 wins over priority 1.
        assertEquals(listOf(3), showing())
        assertEquals(listOf("first", "high"), shown)
        dialogs[3].dismiss()
        assertEquals(listOf(1), showing())
        gateOpen = true
        // The gate is opened before the low dialog closes, so the gated dialog is the next one
        // shown.
        dialogs[1].dismiss()
        assertEquals(listOf(2), showing())

        // After destroy, dismissing the last dialog shows nothing more, and create under the same
        // name returns a new pool.
        DialogPoolManager.destroy("test")
        dialogs[2].dismiss()
        assertEquals(emptyList<Int>(), showing())
        assertFalse(DialogPoolManager.create("test") === pool)
    }
}
