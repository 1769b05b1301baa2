/*
 * Stand-in for vivo push's OpenClientPushMessageReceiver (com.vivo.push.sdk), not served here. The real SDK
 * hands the app's subclass its regId and notification clicks; here the stand-in PushClient (or a run)
 * broadcasts to it with EXTRA_REG_ID, or with EXTRA_MSG_ID and EXTRA_SKIP_CONTENT for a click.
 */
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    public static final String EXTRA_REG_ID = "com.vivo.push.regId";
    public static final String EXTRA_MSG_ID = "com.vivo.push.msgId";
    public static final String EXTRA_SKIP_CONTENT = "com.vivo.push.skipContent";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra(EXTRA_REG_ID)) {
            onReceiveRegId(context, intent.getStringExtra(EXTRA_REG_ID));
        } else if (intent.hasExtra(EXTRA_MSG_ID)) {
            String skipContent = intent.getStringExtra(EXTRA_SKIP_CONTENT);
            onNotificationMessageClicked(context, new UPSNotificationMessage(intent.getLongExtra(EXTRA_MSG_ID, 0),
                    skipContent == null ? "" : skipContent));
        }
    }

    public abstract void onNotificationMessageClicked(Context context, UPSNotificationMessage msg);

    public abstract void onReceiveRegId(Context context, String regId);
}
