/*
 * Handles two kinds of broadcast. An alarm carries an "entity" JSON, which Gson parses; the
 * receiver then posts it as a notification or cancels it by its show_id. ACTION_OPEN comes from
 * the notification's own PendingIntent: it records the jump path in the process-wide notifier and
 * starts the jump activity with that path. Other code asks the notifier which opened path is still
 * waiting.
 */
package app

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.gson.Gson
import com.mx.obrilio.R
import com.mx.obrilio.push.startJumpActivity
import configs.Constants
import data.SysNotifyEntity
import org.json.JSONObject

/**
 * Driven by SysNotifyWorkerManager's alarms: shows the entity's notification at its start time
 * ("isStart" true) and removes it at its end. A tap on the notification comes back here as
 * ACTION_OPEN and opens its jump_url like a push does.
 */
class SysNotifyReceiver : BroadcastReceiver() {

    companion object {
        const val ACTION_OPEN = "app.SysNotifyReceiver.OPEN"
        private const val CHANNEL_ID = "sys_notify"
        /**
         * There is one Notifier per process, shared by every receiver instance, because the system
         * makes a new receiver object for each broadcast.
         */
        val notifier = Notifier()
    }

    class Notifier {
        /**
         * Volatile so that a read of currentPath() on another thread sees the latest value written
         * by open() in onReceive.
         */
        @Volatile
        private var openedPath = ""

        /**
         * The path of the system notification the user opened, while it waits for the main page to
         * route it (which resets Constants.intentValue); "" when none.
         */
        fun currentPath(): String = if (openedPath == Constants.intentValue) openedPath else ""

        internal fun open(path: String) {
            openedPath = path
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == ACTION_OPEN) {
            // A missing extra becomes "", which is stored and sent as jumpUri just the same.
            val path = intent.getStringExtra("path").orEmpty()
            notifier.open(path)
            startJumpActivity(context, JSONObject().put("jumpUri", path))
            return
        }
        // With no entity extra, Gson returns null and the broadcast is ignored.
        val entity = Gson().fromJson(intent.getStringExtra("entity"), SysNotifyEntity::class.java) ?: return
        // show_id is both the notification id and the PendingIntent request code. Without one it
        // is 0, so two such entities share a single notification.
        val id = entity.show_id ?: 0
        // The end alarm uses the same id, so it cancels exactly what the start alarm posted.
        if (intent.getBooleanExtra("isStart", false)) {
            NotificationManagerCompat.from(context).notify(id, buildNotification(context, entity, id))
        } else {
            NotificationManagerCompat.from(context).cancel(id)
        }
    }

    private fun buildNotification(context: Context, entity: SysNotifyEntity, id: Int): Notification {
        // Channels exist from API 26. Creating one with an existing id doesn't make a second
        // channel, so this can run before every notify.
        if (Build.VERSION.SDK_INT >= 26) {
            context.getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(
                    CHANNEL_ID,
                    context.getString(R.string.push_sys_notify_channel),
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            )
        }
        // The tap is sent back to this receiver rather than straight to an activity, so
        // notifier.open records the path before the jump starts.
        val open = Intent(context, SysNotifyReceiver::class.java)
            .setAction(ACTION_OPEN)
            .putExtra("path", entity.jump_url)
        // FLAG_UPDATE_CURRENT gives an existing PendingIntent with the same request code this
        // entity's path. FLAG_IMMUTABLE exists from API 23, and Android 12 and later require a
        // mutability flag.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or
                if (Build.VERSION.SDK_INT >= 23) PendingIntent.FLAG_IMMUTABLE else 0
        // With auto-cancel, a tap removes the notification before any end alarm fires.
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.push_ic_notify)
            .setContentTitle(entity.title)
            .setContentText(entity.content)
            .setContentIntent(PendingIntent.getBroadcast(context, id, open, flags))
            .setAutoCancel(true)
            .build()
    }
}
