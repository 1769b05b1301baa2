/*
 * Both constructors enable JavaScript and DOM storage and allow media to play without a tap.
 * setFoxWebViewClientAndChromeClient sends the page events of a WebViewClient and the progress of
 * a WebChromeClient to one FoxWebViewCallback. Callers set it before loadUrl, as FoxLandActivity
 * does, so the first navigation already goes through it. release() ends the view's life: it
 * detaches the callback, removes the view from its parent and destroys it.
 */
package com.bravavik.android.view.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravavik.android.view.webview.callback.FoxWebViewCallback;

/** The SDK's WebView: JavaScript on, and its client and chrome callbacks handed to one FoxWebViewCallback. */
public class FoxBaseSdkWebView extends WebView {

    public FoxBaseSdkWebView(Context context) {
        super(context);
        init();
    }

    public FoxBaseSdkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // false lets a page start audio or video without a user gesture.
        settings.setMediaPlaybackRequiresUserGesture(false);
    }

    /**
     * setWebViewClient and setWebChromeClient replace any earlier clients, so only the callback
     * passed last receives events.
     */
    public void setFoxWebViewClientAndChromeClient(final FoxWebViewCallback callback) {
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // This request form is the one WebView calls from API 24. It reaches the callback
                // as a plain URL string.
                return callback.shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Because the request form above is overridden, only WebViews below API 24 call
                // this. It goes to a separate callback method, so a callback that must decide
                // navigation on every version handles both methods.
                return callback.shouldOverrideUrlLoadingDeprecated(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                callback.onPageStarted(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                callback.onPageFinished(view, url);
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                callback.onPageCommitVisible(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                callback.onReceivedError(view, request, error);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                callback.onLoadResource(view, url);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                callback.onProgressChanged(view, newProgress);
            }
        });
    }

    /** Stops the page and frees the view; it is not used again afterwards. */
    public void release() {
        // Steps run in a fixed order. Loading stops first. Then a plain client and a null chrome
        // client replace the callback, so late events no longer reach it. The view is removed from
        // its parent, and destroy() runs last, once the view is out of the hierarchy.
        stopLoading();
        setWebViewClient(new WebViewClient());
        setWebChromeClient(null);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        removeAllViews();
        destroy();
    }
}
