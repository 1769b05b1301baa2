/*
 * Runs the supplied dismiss callback each time the attached dialog is dismissed.
 */
package com.mx.brivonix.walk.operate.strategy

import android.content.DialogInterface

class DismissListener(val dismiss: () -> Unit, val show: () -> Unit?) :
    DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        dismiss()
    }
}
