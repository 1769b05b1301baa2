/*
 * The pool asks check again on each pass, so a dialog that fails now can be shown later.
 */
package com.zm.common.util

/** A gate that a queued dialog must pass before the pool shows it. */
interface DialogChecker {
    fun check(): Boolean
}
