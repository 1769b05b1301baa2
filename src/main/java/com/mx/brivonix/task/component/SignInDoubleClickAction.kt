/*
 * Passes a double-button click of the given type to the shared sign-in dialog, then logs the click
 * through both report helpers.
 */
package com.mx.brivonix.task.component

import com.chongdian.datareport.BigDataReportHelp

import helpers.BigDataReportHelper

class SignInDoubleClickAction(private val type: Int) : () -> Unit {
    override fun invoke() {
        WVJBWebViewHelper.doubleDialog.handleDoubleClick(type)
        BigDataReportHelper.trackAction(
            "user_action", listOf("null", "zz_sign_pop_double_click", "null", "null")
        )
        BigDataReportHelp.reportMakeMoney("pd_c")
    }
}
