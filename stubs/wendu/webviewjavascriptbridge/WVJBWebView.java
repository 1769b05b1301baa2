/*
 * Stand-in for the WebViewJavascriptBridge library (not served by any registry): a WebView that lets
 * the page and the app call each other's named handlers over WebView's JavaScript interface.
 * Page to app: the page calls WVJBInterface.call(handlerName, jsonData, callbackId); the handler the app
 * registered under that name runs on the main thread, and its answer goes back to the page as
 * WVJBReceive("__response", data, callbackId). App to page: callHandler(name, data) runs the page's
 * window.WVJBReceive(name, data).
 */
package wendu.webviewjavascriptbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WVJBWebView extends WebView {

    /** Where a handler sends its answer to the page. */
    public interface WVJBResponseCallback {
        void onResult(Object data);
    }

    /** An app-side handler; data is what the page sent (JSONObject, String, Number, Boolean or null). */
    public interface WVJBHandler {
        void handle(Object data, WVJBResponseCallback callback);
    }

    /** The object the page sees as WVJBInterface. */
    public class JsInterface {
        @JavascriptInterface
        public void call(final String handlerName, final String data, final String callbackId) {
            mainHandler.post(() -> {
                WVJBHandler handler = handlers.get(handlerName);
                if (handler == null) {
                    return;
                }
                handler.handle(parse(data), result -> {
                    if (callbackId != null && !callbackId.isEmpty()) {
                        send("__response", result, callbackId);
                    }
                });
            });
        }
    }

    private final Map<String, WVJBHandler> handlers = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WVJBWebView(Context context) {
        super(context);
        init();
    }

    public WVJBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        addJavascriptInterface(new JsInterface(), "WVJBInterface");
    }

    public void registerHandler(String handlerName, WVJBHandler handler) {
        handlers.put(handlerName, handler);
    }

    public void callHandler(String handlerName) {
        callHandler(handlerName, null);
    }

    public void callHandler(String handlerName, Object data) {
        send(handlerName, data, null);
    }

    private void send(String name, Object data, String callbackId) {
        final String script = "window.WVJBReceive&&window.WVJBReceive(" + JSONObject.quote(name) + ","
                + toJs(data) + (callbackId == null ? "" : "," + JSONObject.quote(callbackId)) + ")";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, null);
        } else {
            mainHandler.post(() -> evaluateJavascript(script, null));
        }
    }

    private static String toJs(Object data) {
        if (data == null) {
            return "null";
        }
        if (data instanceof String) {
            return JSONObject.quote((String) data);
        }
        return data.toString();
    }

    private static Object parse(String data) {
        if (data == null || data.isEmpty()) {
            return null;
        }
        try {
            return new JSONTokener(data).nextValue();
        } catch (JSONException e) {
            return data;
        }
    }
}
