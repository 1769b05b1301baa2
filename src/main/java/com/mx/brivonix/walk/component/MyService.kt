/*
 * A scheduled job that starts TodayStepService as a foreground service. It does so when the job
 * starts and again when the system stops it, printing and ignoring any failure to start.
 */
package com.mx.brivonix.walk.component

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Intent
import androidx.core.content.ContextCompat
import com.mx.brivonix.walk.core.TodayStepService
import com.zm.common.util.LogUtils

class MyService : JobService() {
    override fun onStartJob(params: JobParameters?): Boolean {
        LogUtils.tag("stepLog").d("params = $params")
        try {
            ContextCompat.startForegroundService(this, Intent(this, TodayStepService::class.java))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Returning false tells the scheduler the job's work is done at once.
        return false
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        try {
            ContextCompat.startForegroundService(this, Intent(this, TodayStepService::class.java))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Returning false asks the scheduler not to reschedule this job.
        return false
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return START_STICKY
    }

}
