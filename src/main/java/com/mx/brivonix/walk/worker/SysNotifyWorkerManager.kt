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

    /**
     * Both codes are offset by show_id, so each entity gets its own start and end intents; show_id
     * must stay below 1000 to keep the two ranges apart.
     */
    private val startRequestCode = 2000
    private val endRequestCode = 3000
    fun getContext():Context{
        return appContext
    }

    private fun setAlarm(am: AlarmManager?, atTime: Long, operation: PendingIntent) {
            // RTC_WAKEUP fires at wall-clock time; from API 23 the idle-allowing variant is used
            // so the alarm still fires in Doze.
            if (Build.VERSION.SDK_INT < 23) am?.setExact(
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
        val instance: Calendar = Calendar.getInstance()
        val day: Int = instance.get(Calendar.DATE)
        val month: Int = instance.get(Calendar.MONTH) + 1
        val year = instance.get(Calendar.YEAR)
        // Month and day are not zero-padded, which the "yyyy-M-d" pattern below accepts.
        val curDate = "$year-$month-$day"

        val intent = Intent(appContext, SysNotifyReceiver::class.java)
        intent.putExtra("isStart", true)
        intent.putExtra("entity", Gson().toJson(entity))
        // FLAG_CANCEL_CURRENT drops any earlier intent with the same code, so rescheduling
        // replaces the old entity data.
        val pi1 = PendingIntent.getBroadcast(
            AppUtils.getApp(),
            startRequestCode + (entity?.show_id ?: 0),
            intent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )
        val formatter = SimpleDateFormat("yyyy-M-d HH:mm:ss")
        // Today's date plus show_start_time, which must match "HH:mm:ss"; otherwise parse throws.
        val start =
            formatter.parse("$curDate ${entity?.show_start_time}").time

        val intent3 =
            Intent(appContext, SysNotifyReceiver::class.java)
        intent3.putExtra("isStart", false)
        // Must stay after the start intent is serialized, so that only the end intent loses the
        // image. This also changes the entity itself.
        entity?.background_img = ""
        intent3.putExtra("entity", Gson().toJson(entity))
        val pi3 = PendingIntent.getBroadcast(
            BaseApplication.app,
            endRequestCode + (entity?.show_id ?: 0),
            intent3,
            PendingIntent.FLAG_CANCEL_CURRENT
        )
        val end =
            formatter.parse("$curDate ${entity?.show_end_time}").time
        // A window that ends at or before its start, or that has already ended today, schedules
        // no alarm.
        if (start >= end || end < System.currentTimeMillis()) {
            return
        } else {
            val curMillis = System.currentTimeMillis()
            // 当前已处于展示时间段内时立即触发开始提醒
            val start2 =if(start<=curMillis&&end>=curMillis){
                System.currentTimeMillis()
            }else{
                start
            }
            val ass = appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
            setAlarm(ass, start2, pi1)
            setAlarm(ass, end, pi3)
        }
    }

    private var lastInitTime=0L
     fun initWoker() {
        // Calls within 500 ms of the previous one are ignored.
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
