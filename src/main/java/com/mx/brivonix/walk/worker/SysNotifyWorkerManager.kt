/*
 * Schedules a pair of exact wake-up alarms for each system notification, one to start showing it
 * and one to end it, both delivering a broadcast to SysNotifyReceiver. initWorker fetches the list
 * in a coroutine, and scheduleAlarms turns each entry's clock times into today's timestamps. Start
 * request codes are 2000 plus show_id and end codes 3000 plus show_id, and FLAG_CANCEL_CURRENT
 * replaces any pending intent with the same code.
 */
package com.mx.brivonix.walk.worker

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import app.SysNotifyReceiver
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.utils.AppUtils
import com.zm.common.BaseApplication
import data.SysNotifyEntity
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import repository.SysNotifyRepository

class SysNotifyWorkerManager(private val appContext: Context) {

    private val startRequestCode = 2000
    private val endRequestCode = 3000
    fun getContext():Context{
        return appContext
    }

    private fun setAlarm(am: AlarmManager?, atTime: Long, operation: PendingIntent) {
            // Below API 23 setExact is used; from 23 setExactAndAllowWhileIdle also fires in Doze.
            // A null manager makes both calls do nothing.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) am?.setExact(
                AlarmManager.RTC_WAKEUP,
                atTime,
                operation
            ) else am?.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                atTime,
                operation
            )

    }

    private  fun scheduleAlarms(entity: SysNotifyEntity?) {
        val calendar: Calendar = Calendar.getInstance()
        val day: Int = calendar.get(Calendar.DATE)
        val month: Int = calendar.get(Calendar.MONTH) + 1
        val year = calendar.get(Calendar.YEAR)
        // Calendar months start at 0, hence the +1; the unpadded form matches the yyyy-M-d
        // pattern, so day 2 of month 3 gives "year-3-2".
        val curDate = "$year-$month-$day"

        val intent = Intent(appContext, SysNotifyReceiver::class.java)
        intent.putExtra("isStart", true)
        intent.putExtra("entity", Gson().toJson(entity))
        val startOperation = PendingIntent.getBroadcast(
            AppUtils.getApp(),
            startRequestCode + (entity?.show_id ?: 0),
            intent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )
        val formatter = SimpleDateFormat("yyyy-M-d HH:mm:ss")
        // show_start_time and show_end_time must be HH:mm:ss text for parse to succeed.
        val start =
            formatter.parse("$curDate ${entity?.show_start_time}").time

        val endIntent =
            Intent(appContext, SysNotifyReceiver::class.java)
        endIntent.putExtra("isStart", false)
        // This changes the entity itself after the start intent was serialized, so only the end
        // broadcast carries the blank image.
        entity?.background_img = ""
        endIntent.putExtra("entity", Gson().toJson(entity))
        val endOperation = PendingIntent.getBroadcast(
            BaseApplication.app,
            endRequestCode + (entity?.show_id ?: 0),
            endIntent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )
        val end =
            formatter.parse("$curDate ${entity?.show_end_time}").time
        // A window that ends at or before its start, or that has already ended today, schedules
        // no alarm.
        if (start >= end || end < System.currentTimeMillis()) {
            return
        } else {
            // With a 09:00–10:00 window, at 09:30 the start alarm fires now and the end at 10:00;
            // at 08:00 the start fires at 09:00.
            val curMillis = System.currentTimeMillis()
            // 当前已处于展示时间段内时立即触发开始提醒
            val startAt =if(start<=curMillis&&end>=curMillis){
                System.currentTimeMillis()
            }else{
                start
            }
            val alarmManager = appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
            setAlarm(alarmManager, startAt, startOperation)
            setAlarm(alarmManager, end, endOperation)
        }
    }

    private var lastInitTime=0L
     fun initWorker() {
        // A call within 500 ms of the last accepted one is ignored, so quick repeats fetch and
        // schedule once.
        if(System.currentTimeMillis()- lastInitTime<500) return
        lastInitTime=System.currentTimeMillis()
        GlobalScope.launch {
            val list = SysNotifyRepository.getNotifyList()
            // A null list schedules nothing.
            list?.forEach {
                scheduleAlarms(it)
            }
        }
    }
}
