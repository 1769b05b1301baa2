/*
 * Runs the supplied show callback each time the attached dialog is shown.
 */
package com.mx.brivonix.walk.operate.strategy

import android.content.DialogInterface

class ShowListener(val dismiss: () -> Unit, val show: () -> Unit?) :
    DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface?) {
        show()
    }
}
