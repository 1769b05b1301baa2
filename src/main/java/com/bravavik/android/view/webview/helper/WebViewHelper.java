/*
 * A static policy: it returns whether a WebView should skip loading a URL, and it may launch
 * another app as a side effect.
 */
package com.bravavik.android.view.webview.helper;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.bravavik.android.base.util.StringUtils;
import com.bravavik.android.base.util.crash.CrashReporter;

public final class WebViewHelper {
    private WebViewHelper() {
    }

    /**
     * Decides a page's navigation. Web addresses load in the WebView itself (false). Other schemes
     * (an app link, tel:, intent:) are never loaded as pages (true); when openApp is true they are
     * handed to the app that takes them, if one is installed.
     */
    public static boolean handleUrl(String url, WebView view, boolean openApp) {
        // An empty URL is swallowed (true) rather than loaded.
        if (StringUtils.isEmpty(url)) {
            return true;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        if (openApp && view != null) {
            try {
                // intent: URLs are parsed into a full Intent, and any other scheme becomes
                // ACTION_VIEW on the URI. NEW_TASK is added because the view's context is not
                // required to be an activity.
                Intent intent = "intent".equalsIgnoreCase(scheme)
                        ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                        : new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException | java.net.URISyntaxException e) {
                // When no app takes the intent or an intent: URI fails to parse, the failure is
                // only reported, and the URL is still kept from loading.
                CrashReporter.report(e);
            }
        }
        return true;
    }
}
