/*
 * Stand-in for OPPO push's PushService (com.coloros.mcssdk), not served here. The real SDK starts the
 * app's subclass with what OPPO's push server sends; here a run starts it with EXTRA_TYPE (one of the
 * TYPE_ values) and EXTRA_CONTENT, and the matching processMessage runs. The base handlers do nothing.
 */
package com.coloros.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.coloros.mcssdk.mode.AppMessage;
import com.coloros.mcssdk.mode.CommandMessage;
import com.coloros.mcssdk.mode.SptDataMessage;

public class PushService extends Service {
    public static final String EXTRA_TYPE = "com.coloros.mcssdk.type";
    public static final String EXTRA_CONTENT = "com.coloros.mcssdk.content";
    public static final int TYPE_COMMAND = 1;
    public static final int TYPE_APP = 2;
    public static final int TYPE_SPT_DATA = 3;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String content = intent.getStringExtra(EXTRA_CONTENT);
            switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
                case TYPE_COMMAND:
                    processMessage(this, new CommandMessage(content));
                    break;
                case TYPE_APP:
                    processMessage(this, new AppMessage(content));
                    break;
                case TYPE_SPT_DATA:
                    processMessage(this, new SptDataMessage(content));
                    break;
                default:
                    break;
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void processMessage(Context context, CommandMessage commandMessage) {
    }

    public void processMessage(Context context, AppMessage appMessage) {
    }

    public void processMessage(Context context, SptDataMessage sptDataMessage) {
    }
}
