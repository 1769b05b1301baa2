/*
 * Stand-in for Getui's push service (com.igexin.sdk.PushService), not served here: the SDK's long-running
 * connection to Getui's push server, which can't be had. It only runs as a plain service.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
