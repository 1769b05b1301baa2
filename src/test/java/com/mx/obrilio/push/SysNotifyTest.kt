package com.mx.obrilio.push

import android.app.AlarmManager
import android.app.NotificationManager
import android.os.Looper
import app.SysNotifyReceiver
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

    private fun today(time: String) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(SimpleDateFormat("yyyy-MM-dd ").format(Date()) + time)!!.time

    /** push.json lists 1 (08:00-10:00), 2 (20:00-22:30) and 3 (23:00-06:00, start >= end: no alarm). */
    @Test
    fun alarmsShowAndRemoveEachListedNotification() {
        Backend.start()
        DeviceRepository.createUDI(object : DeviceRepository.DeviceCall {
            override fun onUDIReceive() {}
        })
        Backend.idleUntil { DeviceRepository.udi.isNotEmpty() }
        val alarmManager = shadowOf(app.getSystemService(AlarmManager::class.java))
        val before = System.currentTimeMillis()
        SysNotifyWorkerManager(app).initWoker()
        Backend.idleUntil { alarmManager.scheduledAlarms.size >= 4 }
        Thread.sleep(300)
        val alarms = alarmManager.scheduledAlarms.associateBy { shadowOf(it.operation).requestCode }
        assertEquals(setOf(2001, 3001, 2002, 3002), alarms.keys)
        for ((id, window) in mapOf(1 to ("08:00:00" to "10:00:00"), 2 to ("20:00:00" to "22:30:00"))) {
            val (start, end) = today(window.first) to today(window.second)
            val startAt = alarms.getValue(2000 + id).triggerAtTime
            // Already inside the window, the start alarm fires now.
            if (before in start..end) assertTrue(startAt >= before) else assertEquals(start, startAt)
            assertEquals(end, alarms.getValue(3000 + id).triggerAtTime)
        }

        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        alarms.getValue(2001).operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        val shown = notifications.getNotification(1)
        SysNotifyReceiver().onReceive(app, shadowOf(shown.contentIntent).savedIntent)
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name to "/module_task/index", opened.component?.className to opened.getStringExtra("push"))
        assertEquals("/module_task/index", SysNotifyReceiver.notifier.currentPath())
        Constants.intentValue = ""
        assertEquals("", SysNotifyReceiver.notifier.currentPath())

        alarms.getValue(2002).operation!!.send()
        alarms.getValue(3001).operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("晚间充电提醒"), notifications.allNotifications.map { it.extras.getCharSequence("android.title").toString() })
    }

    @Test
    fun myServiceStartsTodayStepService() {
        Robolectric.buildService(MyService::class.java).create().get().onStartJob(null)
        assertEquals(TodayStepService::class.java.name, shadowOf(app).nextStartedService.component?.className)
    }
}
