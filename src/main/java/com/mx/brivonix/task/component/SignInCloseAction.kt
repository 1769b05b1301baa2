/*
 * Closes the shared sign-in double dialog if it is still added, then notifies the page through its
 * signInVideoAdCallback handler.
 */
package com.mx.brivonix.task.component

import wendu.webviewjavascriptbridge.WVJBWebView

class SignInCloseAction(private val webview: WVJBWebView) : () -> Unit {
    override fun invoke() {
        if (WVJBWebViewHelper.doubleDialog.isAdded) {
            WVJBWebViewHelper.doubleDialog.dismissAllowingStateLoss()
        }
        webview.callHandler("signInVideoAdCallback")
    }
}
