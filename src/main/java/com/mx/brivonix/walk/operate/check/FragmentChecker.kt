/*
 * Decides whether a fragment is in a state where an operate dialog may appear, by requiring an
 * attached activity, both fragment and activity lifecycles at least RESUMED, a visible fragment
 * and a visible parent fragment. Each condition is logged under the "OperateChecker" tag as it is
 * evaluated, and the same object is also passed to the dialog pool as its DialogChecker.
 */
package com.mx.brivonix.walk.operate.check

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.zm.common.util.DialogChecker
import timber.log.Timber

class FragmentChecker(private val fragment: Fragment) : Checker, DialogChecker {

    /**
     * Returns its input unchanged so each condition can be logged inline inside the && chain.
     */
    private fun logCondition(condition: Boolean, key: String): Boolean {
        Timber.tag("OperateChecker").d("$key = $condition")
        return condition
    }

    override fun check(): Boolean {
        // The && chain short-circuits, so only conditions up to the first false one are logged; a
        // fragment with no parent always fails the last test.
        val result = logCondition(fragment.activity != null, "activity") &&
                logCondition(fragment.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED), "currentState") &&
                logCondition((fragment.activity?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED)
                        ?: false == true), "activity currentState") && logCondition(fragment.isVisible, "isVisible") &&
                logCondition(fragment.parentFragment?.isVisible == true, "parentFragment isVisible")
        Timber.tag("OperateChecker").d("--------------------log over ---------------")
        return result
    }
}
