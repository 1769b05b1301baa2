/*
 * Stand-in for Getui's PushManager (com.igexin.sdk), not served here; Getui's push server can't be had.
 * initialize starts the app's PushService; once the app's GTIntentService is registered too, the client
 * id (derived from the app and device) is handed to it, as the real SDK does after it registers.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import pushstandin.RegistrationId;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private boolean initialized;
    private Class<?> intentService;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context, Class<?> pushService) {
        context.startService(new Intent(context, pushService));
        initialized = true;
        deliverClientId(context);
    }

    public synchronized void registerPushIntentService(Context context, Class<?> service) {
        intentService = service;
        deliverClientId(context);
    }

    private void deliverClientId(Context context) {
        if (initialized && intentService != null) {
            context.startService(new Intent(context, intentService)
                    .putExtra(GTIntentService.EXTRA_CLIENT_ID, RegistrationId.of(context, "getui", "")));
        }
    }
}
