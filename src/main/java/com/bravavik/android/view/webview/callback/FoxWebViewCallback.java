package com.bravavik.android.view.webview.callback;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

/**
 * WebView生命周期回调
 */
public abstract class FoxWebViewCallback {
    /**
     * Delegates to {@link #shouldOverrideUrlLoading(WebView, String)}.
     *
     * @param webView The WebView that is initiating the callback.
     * @param url     The url to be loaded.
     */
    @Deprecated
    public boolean shouldOverrideUrlLoadingDeprecated(WebView webView, String url) {
        // Both overloads end in the abstract method, so subclasses decide url handling in one
        // place.
        return shouldOverrideUrlLoading(webView, url);
    }

    /**
     * 拦截url动作
     *
     * @param webView The WebView that is initiating the callback.
     * @param url     The url to be loaded.
     */
    public abstract boolean shouldOverrideUrlLoading(WebView webView, String url);

    /**
     * The remaining hooks default to no-ops, so subclasses override only what they need;
     * VideoDialogFragment overrides just onPageFinished.
     */
    public void onPageStarted(WebView webView, String url) {
    }

    public void onPageFinished(WebView webView, String url) {
    }

    public void onPageCommitVisible(WebView webView, String url) {
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    }

    public void onLoadResource(WebView view, String url) {

    }

}
