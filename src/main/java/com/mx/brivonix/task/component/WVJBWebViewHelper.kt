/*
 * Binds two JavaScript handler names on the task page's WebView to CustomerRenderDialog popups.
 * Each dialog is built from the JSON the page sends: coins, ssp name, type, and the video slot
 * stored in the dialog's arguments. The object holds the one dialog of each kind last shown, and a
 * new request dismisses it first. Results go back to the page by calling the handler names the
 * page put in its JSON.
 */
package com.mx.brivonix.task.component

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.mx.brivonix.task.viewmodel.GameViewModel
import component.CustomerRenderDialog
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

/** Argument of the task dialogs: the slot of the rewarded video their button plays. */
private const val KEY_VIDEO_SSP = "video_ssp"

/**
 * The task page's handlers: "showSignInDialog" opens the sign-in reward dialog ([doubleDialog]) and
 * "showAdDialog" an ad dialog ([normalAdDialog]); the page names its own handlers to call back.
 */
object WVJBWebViewHelper {
    var doubleDialog = CustomerRenderDialog.newInstance()
    var normalAdDialog = CustomerRenderDialog.newInstance()

    fun registerHandlers(webview: WVJBWebView, fragment: Fragment, viewModel: GameViewModel?) {
        // Data that isn't a JSONObject is ignored, and no dialog opens.
        webview.registerHandler("showSignInDialog") { data, _ ->
            (data as? JSONObject)?.let { showSignInDialog(webview, fragment, it) }
        }
        webview.registerHandler("showAdDialog") { data, _ ->
            (data as? JSONObject)?.let { showAdDialog(webview, fragment, viewModel, it) }
        }
    }

    /** The sign-in reward; its button doubles the reward with a video, and its close tells the page. */
    private fun showSignInDialog(webview: WVJBWebView, fragment: Fragment, data: JSONObject) {
        // dismissAllowingStateLoss lets the old dialog be replaced even after the fragment's state
        // has been saved.
        if (doubleDialog.isAdded) doubleDialog.dismissAllowingStateLoss()
        // optString returns "" when the page sends no callBack.
        val callBack = data.optString("callBack")
        doubleDialog = taskDialog(data).apply {
            doubleGoldText = data.optString("double_text")
            doubleCallback = SignInDoubleClickAction(data.optInt("type"))
            // The page's callBack handler receives the dialog's type first; then the same close
            // action as a dismiss runs.
            rawCallback = {
                webview.callHandler(callBack, type)
                SignInCloseAction(webview).invoke()
            }
            setDismissListener(object : CustomerRenderDialog.DismissListener {
                override fun onDismiss() = SignInCloseAction(webview).invoke()
            })
        }
        doubleDialog.show(fragment.childFragmentManager, "signInDouble")
    }

    /** An ad task; the page's closeCallBack gets 1 when its video paid the reward, else 0. */
    private fun showAdDialog(webview: WVJBWebView, fragment: Fragment, viewModel: GameViewModel?, data: JSONObject) {
        if (normalAdDialog.isAdded) normalAdDialog.dismissAllowingStateLoss()
        // optInt and optString return 0 and "" for missing keys, so a sparse request still opens a
        // dialog.
        val type = data.optInt("type")
        val activityId = data.optString("activity_id")
        val close = NormalAdCloseListener(webview, data.optString("closeCallBack"), type, activityId)
        normalAdDialog = taskDialog(data).apply {
            // The fixed text is used only when the page sends no button_text.
            doubleGoldText = data.optString("button_text", "看视频领取")
            doubleCallback = NormalAdClickListener(type, activityId, webview, data.optString("callBack"), viewModel)
            // One listener serves both endings: rawCallback passes 1 to closeCallBack and a
            // dismiss passes 0.
            rawCallback = { close(1) }
            setDismissListener(object : CustomerRenderDialog.DismissListener {
                override fun onDismiss() = close(0)
            })
        }
        normalAdDialog.show(fragment.childFragmentManager, "normalAd")
    }

    /**
     * Every dialog is a fresh instance. video_ssp goes into its arguments, which survive the
     * dialog's recreation, and the extension functions below read it from there.
     */
    private fun taskDialog(data: JSONObject) = CustomerRenderDialog.newInstance().apply {
        arguments = bundleOf(KEY_VIDEO_SSP to data.optString("video_ssp"))
        rewardCoins = data.optInt("coin")
        sspName = data.optString("ssp_name")
        type = data.optInt("type")
    }
}

/** The sign-in dialog's double-gold action: plays its video; [type] is what the page gets back. */
fun CustomerRenderDialog.handleDoubleClick(type: Int) {
    this.type = type
    // orEmpty passes "" when no slot was stored in the arguments.
    showVideoAd(arguments?.getString(KEY_VIDEO_SSP).orEmpty())
}

/** An ad dialog's button: plays its video. */
fun CustomerRenderDialog.handleAdClick() {
    showVideoAd(arguments?.getString(KEY_VIDEO_SSP).orEmpty())
}
