/*
 * Stand-in for Huawei HMS's HmsInstanceId (com.huawei.hms.aaid), not served here; Huawei's push server
 * can't be had. getToken answers a push token derived from the app id, scope, app and device, and fails
 * without an app id, as the real call does.
 */
package com.huawei.hms.aaid;

import android.content.Context;
import android.text.TextUtils;

import pushstandin.RegistrationId;

public class HmsInstanceId {
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getToken(String appId, String scope) {
        if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("no app id (client/app_id in agconnect-services.json)");
        }
        return RegistrationId.of(context, "huawei/" + scope, appId);
    }
}
