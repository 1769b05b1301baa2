/*
 * Stand-in for OPPO push's PushManager (com.coloros.mcssdk), not served here; OPPO's push server can't be
 * had. Push is supported on OPPO-family devices (from Build); register hands the callback a registration id
 * derived from the app key, app and device on the main thread, as the real SDK does when it registers.
 */
package com.coloros.mcssdk;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.coloros.mcssdk.callback.PushCallback;

import java.util.Locale;

import pushstandin.RegistrationId;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private Context context;
    private String appKey;
    private PushCallback callback;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public static boolean isSupportPush(Context context) {
        String maker = (Build.MANUFACTURER + " " + Build.BRAND).toLowerCase(Locale.ROOT);
        return maker.contains("oppo") || maker.contains("oneplus") || maker.contains("realme");
    }

    public synchronized void register(Context context, String appKey, String appSecret, PushCallback callback) {
        this.context = context.getApplicationContext();
        this.appKey = appKey;
        this.callback = callback;
        getRegister();
    }

    /** Hands the registration id to the registered callback again. */
    public synchronized void getRegister() {
        if (callback == null) {
            return;
        }
        PushCallback target = callback;
        String registrationId = RegistrationId.of(context, "oppo", appKey);
        new Handler(Looper.getMainLooper()).post(() -> target.onRegister(0, registrationId));
    }
}
