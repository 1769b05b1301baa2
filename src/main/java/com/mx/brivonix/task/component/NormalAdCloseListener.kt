/*
 * Handles a close of the normal ad dialog. It passes the close value to the page handler named by
 * closeCallBack, dismisses the shared dialog, then logs a close event named from the activity id
 * and the type.
 */
package com.mx.brivonix.task.component

import helpers.BigDataReportHelper

import wendu.webviewjavascriptbridge.WVJBWebView

class NormalAdCloseListener(private val webview: WVJBWebView, private val closeCallBack: String, private val type: Int, private val activityId: String):(Int) ->Unit{
    override fun invoke(it: Int) {
        webview.callHandler(closeCallBack, it)
        // Dismissal runs only while the dialog is added, so a repeated close leaves a detached
        // dialog alone.
        if (WVJBWebViewHelper.normalAdDialog.isAdded) {
            WVJBWebViewHelper.normalAdDialog.dismissAllowingStateLoss()
        }
        // Types 3 to 6 each log one event, so activity "abc" with type 4 logs "abc_close_4"; other
        // types log nothing.
        when (type) {
            3 -> {
                BigDataReportHelper.trackAction(
                    "user_action", listOf("null", "${activityId}_close_3", "null", "null")
                )
            }
            4 -> {
                BigDataReportHelper.trackAction(
                    "user_action", listOf("null", "${activityId}_close_4", "null", "null")
                )
            }
            5 -> {
                BigDataReportHelper.trackAction(
                    "user_action", listOf("null", "${activityId}_close_5", "null", "null")
                )
            }
            6 -> {
                BigDataReportHelper.trackAction(
                    "user_action", listOf("null", "${activityId}_close_6", "null", "null")
                )
            }
        }
    }
}
