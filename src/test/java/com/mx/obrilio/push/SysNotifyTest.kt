/*
 * Checks scheduled system notifications end to end. The backend's push list is rewritten so that
 * only one item has a display window containing the current time.
 * SysNotifyWorkerManager.initWorker then schedules alarms from that list, and the test fires the
 * alarms' pending intents itself to show the notification and later remove it. The shown
 * notification's content intent goes through SysNotifyReceiver to check which page opens. The last
 * test only checks that MyService.onStartJob starts TodayStepService.
 */
package com.mx.obrilio.push

import android.app.AlarmManager
import android.app.NotificationManager
import android.os.Looper
import app.SysNotifyReceiver
import backend.BackendServer
import com.mx.brivonix.walk.component.MyService
import com.mx.brivonix.walk.core.TodayStepService
import com.mx.brivonix.walk.worker.SysNotifyWorkerManager
import com.mx.obrilio.MainActivity
import configs.Constants
import java.text.SimpleDateFormat
import java.util.Date
import magicx.device.DeviceRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.Backend

@RunWith(RobolectricTestRunner::class)
class SysNotifyTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Joins today's date with a clock time and parses the result to epoch millis in the default
     * zone; for example "23:59:59" gives today's last second.
     */
    private fun today(time: String) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(SimpleDateFormat("yyyy-MM-dd ").format(Date()) + time)!!.time

    /**
     * push.json's three notifications, 1 in a window from this minute to the day's end, 2 in one that
     * ended a minute ago (no alarm), 3 in 23:00-06:00 (start >= end: no alarm).
     */
    @Test
    fun alarmsShowAndRemoveEachListedNotification() {
        Backend.start()
        DeviceRepository.createUDI(object : DeviceRepository.DeviceCall {
            override fun onUDIReceive() {}
        })
        Backend.idleUntil { DeviceRepository.udi.isNotEmpty() }
        val before = System.currentTimeMillis()
        val time = SimpleDateFormat("HH:mm:00")
        // Item 1's window starts at the current minute (seconds zeroed), so now falls inside it.
        // Item 2's window ends one minute ago, and maxOf keeps that end at midnight or later just
        // after midnight.
        val windows = mapOf(1 to (time.format(Date(before)) to "23:59:59"),
            2 to ("00:00:00" to time.format(Date(maxOf(today("00:00:00"), before - 60_000)))))
        // onEach changes the JSON items in place and returns the same array; an item whose show_id
        // has no entry in windows keeps the times it already had.
        val list = BackendServer.data("push").getAsJsonArray("sys_notify").onEach { item ->
            windows[item.asJsonObject["show_id"].asInt]?.let { (start, end) ->
                item.asJsonObject.addProperty("show_start_time", start)
                item.asJsonObject.addProperty("show_end_time", end)
            }
        }
        BackendServer.route("/sys_notify/list") { list }
        val alarmManager = shadowOf(app.getSystemService(AlarmManager::class.java))
        try {
            SysNotifyWorkerManager(app).initWorker()
            // Waits for two alarms, then sleeps briefly so that any further alarm would also be
            // scheduled before the exact set is checked.
            Backend.idleUntil { alarmManager.scheduledAlarms.size >= 2 }
            Thread.sleep(300)
        } finally { // the stand-in's own route again
            // The static register method of backend.PushApi is called through reflection inside
            // finally, so the usual /sys_notify/list route is back even if a wait above throws.
            Class.forName("backend.PushApi").getDeclaredMethod("register").apply { isAccessible = true }.invoke(null)
        }
        // Alarms are keyed by the request code of their PendingIntent; only two exist: the start
        // alarm (2001) and the end alarm (3001), which is set to window 1's 23:59:59 end.
        val alarms = alarmManager.scheduledAlarms.associateBy { shadowOf(it.operation).requestCode }
        assertEquals(setOf(2001, 3001), alarms.keys)
        // Already inside the window, the start alarm fires now.
        assertTrue(alarms.getValue(2001).triggerAtTime >= before)
        assertEquals(today("23:59:59"), alarms.getValue(3001).triggerAtTime)

        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Sending the start alarm's operation and draining the looper posts notification 1.
        alarms.getValue(2001).operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        val shown = notifications.getNotification(1)
        // The notification's saved content intent is passed straight to a new receiver, which is
        // expected to open MainActivity with the page path in the push extra.
        SysNotifyReceiver().onReceive(app, shadowOf(shown.contentIntent).savedIntent)
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name to "/module_task/index", opened.component?.className to opened.getStringExtra("push"))
        assertEquals("/module_task/index", SysNotifyReceiver.notifier.currentPath())
        // currentPath follows Constants.intentValue, so clearing that value empties the path.
        Constants.intentValue = ""
        assertEquals("", SysNotifyReceiver.notifier.currentPath())

        // Sending the end alarm removes the notification, leaving none.
        alarms.getValue(3001).operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun myServiceStartsTodayStepService() {
        Robolectric.buildService(MyService::class.java).create().get().onStartJob(null)
        assertEquals(TodayStepService::class.java.name, shadowOf(app).nextStartedService.component?.className)
    }
}
