/*
 * A broadcast receiver whose onReceive ignores every intent, so deliveries here have no effect.
 */
package com.mx.obrilio.push.huawei

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class MyNotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
    }
}
