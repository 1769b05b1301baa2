/*
 * Makes a FoxBaseSdkWebView the whole content view and loads the URL from the BUNDLE_KEY_URL
 * extra. Every navigation goes through WebViewHelper.handleUrl with openApp true, so web pages
 * stay in the view and other schemes go to an installed app. Back steps through the page history
 * before closing, and onDestroy releases the view.
 */
package com.bravavik.android.view.video;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.bravavik.android.base.util.StringUtils;
import com.bravavik.android.view.webview.FoxBaseSdkWebView;
import com.bravavik.android.view.webview.callback.FoxWebViewCallback;
import com.bravavik.android.view.webview.helper.WebViewHelper;

/** The landing page a web video asks for: shows the page at extra BUNDLE_KEY_URL, full screen. */
public class FoxLandActivity extends Activity {
    private FoxBaseSdkWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("BUNDLE_KEY_URL");
        // With no URL, the activity closes before any WebView is made; this is why onBackPressed
        // and onDestroy check webView for null.
        if (StringUtils.isEmpty(url)) {
            finish();
            return;
        }
        webView = new FoxBaseSdkWebView(this);
        webView.setFoxWebViewClientAndChromeClient(new FoxWebViewCallback() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return WebViewHelper.handleUrl(url, view, true);
            }
        });
        setContentView(webView);
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.release();
            // The field is cleared so that the destroyed view is never reached again.
            webView = null;
        }
        super.onDestroy();
    }
}
