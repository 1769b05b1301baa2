/*
 * Stand-in for vivo push's PushClient (com.vivo.push), not served here; vivo's push server can't be had.
 * Push is supported on vivo devices (from Build); turnOnPush gives the regId (derived from the app and
 * device): the listener gets state 0 and the app's OpenClientPushMessageReceiver the regId.
 */
package com.vivo.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import java.util.Locale;

import pushstandin.RegistrationId;

public class PushClient {
    private static PushClient instance;
    private final Context context;
    private String regId;

    private PushClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient(context);
        }
        return instance;
    }

    public void initialize() {
    }

    public boolean isSupport() {
        return Build.MANUFACTURER.toLowerCase(Locale.ROOT).contains("vivo")
                || Build.BRAND.toLowerCase(Locale.ROOT).contains("vivo");
    }

    public void checkManifest() {
    }

    private ComponentName receiver() {
        try {
            ActivityInfo[] receivers = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS).receivers;
            for (ActivityInfo info : receivers == null ? new ActivityInfo[0] : receivers) {
                if (OpenClientPushMessageReceiver.class.isAssignableFrom(Class.forName(info.name))) {
                    return new ComponentName(context, info.name);
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            return null;
        }
        return null;
    }

    public void turnOnPush(IPushActionListener listener) {
        regId = RegistrationId.of(context, "vivo", "");
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onStateChanged(0);
            ComponentName receiver = receiver();
            if (receiver != null) {
                context.sendBroadcast(new Intent().setComponent(receiver)
                        .putExtra(OpenClientPushMessageReceiver.EXTRA_REG_ID, regId));
            }
        });
    }

    /** The regId, null until turnOnPush has registered. */
    public String getRegId() {
        return regId;
    }
}
