/*
 * Stand-in for Xiaomi's MiPushClient (com.xiaomi.mipush.sdk), not served here; Xiaomi's push server can't
 * be had. registerPush derives the regId from the app id, app and device and broadcasts it to the app's
 * package with ACTION_RECEIVE_REGISTER, where the real SDK would hand it to the app's MiPush receiver.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import pushstandin.RegistrationId;

public class MiPushClient {
    public static final String ACTION_RECEIVE_REGISTER = "com.xiaomi.mipush.RECEIVE_REGISTER";
    public static final String EXTRA_REG_ID = "com.xiaomi.mipush.regId";

    private MiPushClient() {
    }

    public static void registerPush(Context context, String appId, String appKey) {
        String regId = RegistrationId.of(context, "xiaomi", appId);
        context.sendBroadcast(new Intent(ACTION_RECEIVE_REGISTER).setPackage(context.getPackageName())
                .putExtra(EXTRA_REG_ID, regId));
    }
}
