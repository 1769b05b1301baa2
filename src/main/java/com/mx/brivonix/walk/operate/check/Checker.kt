/*
 * Single yes-or-no gate that strategies consult before showing a dialog.
 */
package com.mx.brivonix.walk.operate.check

interface Checker {
    fun check(): Boolean
}
