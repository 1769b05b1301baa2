/*
 * Keeps one WebView, made on the main thread with the application context, and loads each
 * requested URL into it.
 */
package com.zm.common.util

import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.zm.common.BaseApplication

/** Warms a WebView (engine and HTTP cache) by loading a page ahead of the tab that shows it. */
class PreloadWebView private constructor() {
    /**
     * WebView must be created and driven on the main thread, so preload can be called from any
     * thread.
     */
    private val main = Handler(Looper.getMainLooper())
    private var webView: WebView? = null

    fun preload(url: String) {
        main.post {
            // Made on the first preload and reused, so each later URL replaces the page loaded
            // before.
            val view = webView ?: WebView(BaseApplication.app).also { webView = it }
            LogUtils.tag("PreloadWebView").d("preload $url")
            view.loadUrl(url)
        }
    }

    companion object {
        private val single by lazy { PreloadWebView() }

        @JvmStatic
        fun getInstance(): PreloadWebView = single
    }
}
