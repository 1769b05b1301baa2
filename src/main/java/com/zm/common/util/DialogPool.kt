/*
 * Keeps one PriorityDialog as showing and the rest in a list. showNext is the only place that
 * picks and shows a dialog; put, start and the destroy callback registered for each shown dialog
 * all call it.
 */
package com.zm.common.util

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * A queue that shows one dialog at a time: the waiting dialog of highest priority whose checker
 * passes (first come first among equals). The next one is shown when the shown one is dismissed,
 * or when a dialog is put or the pool is started while none is shown. A dialog whose manager has
 * saved its state waits; one whose manager is destroyed is dropped. Main thread only.
 */
class DialogPool(val name: String) {

    class PriorityDialog @JvmOverloads constructor(
        val dialog: DialogFragment,
        val tag: String,
        val fm: FragmentManager,
        val priority: Int = 0,
        val checker: DialogChecker? = null
    ) {
        /**
         * Runs right after show is called on the dialog.
         */
        internal var showCallback: (() -> Unit)? = null

        /** Runs when the pool shows this dialog. */
        fun setDialogShowCallback(callback: () -> Unit) {
            showCallback = callback
        }
    }

    /**
     * Insertion order matters, because maxByOrNull keeps the first of several equal priorities.
     */
    private val waiting = ArrayList<PriorityDialog>()
    private var showing: PriorityDialog? = null

    fun put(dialog: PriorityDialog) {
        waiting.add(dialog)
        showNext()
    }

    fun start() {
        showNext()
    }

    internal fun clear() {
        waiting.clear()
    }

    private fun showNext() {
        // While a dialog is showing, put only queues.
        if (showing != null) return
        // A dialog whose FragmentManager is destroyed can never be shown, so it is dropped for
        // good.
        waiting.removeAll { it.fm.isDestroyed }
        // The checkers run on every pass, and a failing dialog stays queued. Example: with A(1),
        // B(3, checker false) and C(3) waiting, C is shown while A and B wait.
        val next = waiting.filter { !it.fm.isStateSaved && (it.checker?.check() ?: true) }.maxByOrNull { it.priority } ?: return
        waiting.remove(next)
        // Set before show, so a put made from inside show or its callback queues instead of
        // showing a second dialog.
        showing = next
        // Told by the manager, not the dialog's own lifecycle: a dialog shown again gets a new one.
        next.fm.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentDestroyed(fm: FragmentManager, fragment: Fragment) {
                if (fragment !== next.dialog) return
                fm.unregisterFragmentLifecycleCallbacks(this)
                // Clears only if this dialog is still the one showing, then picks the next.
                if (showing === next) showing = null
                showNext()
            }
        }, false)
        next.dialog.show(next.fm, next.tag)
        LogUtils.tag(TAG).d("$name: show ${next.tag} (priority ${next.priority})")
        next.showCallback?.invoke()
    }

    private companion object {
        const val TAG = "DialogPool"
    }
}
