/*
 * Reacts to a click on the normal ad dialog, choosing its action by the type given at
 * construction. Types 3 and 5 pass the click to the dialog shared through WVJBWebViewHelper. Type
 * 6 calls the page's handler and the optional view model instead.
 */
package com.mx.brivonix.task.component

import com.mx.brivonix.task.viewmodel.GameViewModel

import helpers.BigDataReportHelper

import wendu.webviewjavascriptbridge.WVJBWebView

class NormalAdClickListener(
    private val type: Int,
    private val activityId: String,
    private val webview: WVJBWebView,
    private val callBack: String,
    private val viewModel: GameViewModel?
) : () -> Unit {
    override fun invoke() {
        // Any other type does nothing and logs nothing.
        when (type) {
            3, 5 -> {
                WVJBWebViewHelper.normalAdDialog.handleAdClick()
                // The event name joins the activity id and the type, so activity "abc" with type 5
                // logs "abc_click_5".
                if (type == 3) BigDataReportHelper.trackAction(
                    "user_action", listOf("null", "${activityId}_click_3", "null", "null")
                )
                else BigDataReportHelper.trackAction(
                    "user_action", listOf("null", "${activityId}_click_5", "null", "null")
                )
            }
            6 -> {
                webview.callHandler(callBack, type)
                viewModel?.onAdClick()
                BigDataReportHelper.trackAction(
                    "user_action", listOf("null", "${activityId}_click_6", "null", "null")
                )
            } else -> {}
        }
    }
}
