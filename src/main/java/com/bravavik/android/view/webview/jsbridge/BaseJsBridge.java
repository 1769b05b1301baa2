/*
 * Keeps the context and WebView as protected fields for subclasses. After release() both are null,
 * so subclass code must check them before use.
 */
package com.bravavik.android.view.webview.jsbridge;

import android.content.Context;
import android.webkit.WebView;

/**
 * Base of the objects a page reaches through addJavascriptInterface. It holds the page's context and
 * WebView until {@link #release()}, which the owner calls when the view goes.
 */
public class BaseJsBridge {
    protected Context context;
    protected WebView webView;

    public BaseJsBridge(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    public void release() {
        context = null;
        webView = null;
    }
}
