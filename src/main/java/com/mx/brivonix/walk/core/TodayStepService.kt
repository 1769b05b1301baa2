/*
 * Runs as a foreground service from creation on. It posts a low-importance ongoing notification
 * whose tap broadcasts to MyReceiver, and asks to be restarted if it is killed.
 */
package com.mx.brivonix.walk.core

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.mx.brivonix.walk.component.MyReceiver
import com.mx.obrilio.R

/**
 * The foreground service MyService keeps alive; it holds the app's process with its ongoing
 * notification, whose tap goes to MyReceiver.
 */
class TodayStepService : Service() {

    companion object {
        private const val CHANNEL_ID = "today_step"
        private const val NOTIFICATION_ID = 1001
    }

    override fun onCreate() {
        super.onCreate()
        // Channels exist only from API 26. Creating one that already exists leaves its importance
        // as it was.
        if (Build.VERSION.SDK_INT >= 26) {
            getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(CHANNEL_ID, getString(R.string.push_today_step_channel), NotificationManager.IMPORTANCE_LOW)
            )
        }
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.push_ic_notify)
            .setContentTitle(getString(R.string.push_today_step_title))
            .setOngoing(true)
            .setContentIntent(PendingIntent.getBroadcast(this, 0, Intent(this, MyReceiver::class.java),
                if (Build.VERSION.SDK_INT >= 23) PendingIntent.FLAG_IMMUTABLE else 0))
            .build()
        // Called in onCreate so a service started with startForegroundService meets the system's
        // deadline. The fixed id means a new instance reuses the same notification.
        startForeground(NOTIFICATION_ID, notification)
    }

    /**
     * After the system kills the service it recreates it, with a null intent.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    /**
     * Binding is not supported.
     */
    override fun onBind(intent: Intent?): IBinder? = null
}
