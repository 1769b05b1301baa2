/*
 * Starts the app to its main page with a new device id and the agreement stored, then reads every
 * service it started and every pending job. A separately built TodayStepService provides the
 * foreground notification, and sending its content intent is the click. The last report entry and
 * the single shown tab page tell what each click did. Setting NEWCOMER afterwards changes what
 * MyReceiver opens.
 */
package com.mx.obrilio.push

import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.mx.brivonix.task.component.TaskFragment
import com.mx.brivonix.walk.component.MyService
import com.mx.brivonix.walk.component.MyReceiver
import com.mx.brivonix.walk.component.WalkFragment
import com.mx.brivonix.walk.core.TodayStepService
import com.mx.obrilio.MainActivity
import com.mx.obrilio.R
import com.mx.obrilio.component.MainFragment
import com.mx.obrilio.component.SplashAdFragment
import com.zm.common.Kue
import com.zm.common.router.KueRouter
import configs.getSp
import helpers.BigDataReportHelper
import java.time.Duration
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.Backend

/**
 * The step service runs from the main page's start, kept alive by MyService's job; a click on its notice reaches
 * MyReceiver, which brings up the main page on the newcomer's walk tab, else the task tab.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationClickTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun stepServiceNoticeOpensTaskTabNewcomersTheWalkTab() {
        Backend.start()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, UUID.randomUUID().toString())
        val sp = getSp(Kue.kue)
        sp.edit().putBoolean("isShowedUserAgreement", true).apply()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        Backend.idleUntil { KueRouter.getCurrentFragment() is SplashAdFragment }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashAdFragment.MAX_SHOW_MS))
        Backend.idleUntil {
            (KueRouter.getCurrentFragment() as? MainFragment)?.view?.findViewById<BottomNavigationView>(R.id.bottom_navigation)
                ?.menu?.getItem(0)?.isVisible == true
        }
        val main = KueRouter.getCurrentFragment() as MainFragment
        // Returns the one visible added tab page, or null when there are none or several.
        fun shown() = main.childFragmentManager.fragments.filter { it.isAdded && !it.isHidden }.singleOrNull()

        // Drains Robolectric's started-service queue until it returns null, collecting component
        // class names.
        val started = generateSequence { shadowOf(app).nextStartedService }.map { it.component?.className }.toList()
        assertTrue(started.contains(TodayStepService::class.java.name))
        val jobs = (app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).allPendingJobs
        assertTrue(jobs.any { it.service.className == MyService::class.java.name && it.isPeriodic })
        // The instance is built only to read the notification that create() posts.
        val service = Robolectric.buildService(TodayStepService::class.java).create().get()
        shadowOf(service).lastForegroundNotification.contentIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        // The click starts MainActivity, records the notice-click report and lands on the task
        // tab.
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertEquals("user_action|newred|qitanotice_click|notice|null", BigDataReportHelper.recorded.last())
        Backend.idleUntil { shown() is TaskFragment }

        // With the newcomer flag set, the same receiver path records the newcomer report and shows
        // the walk tab.
        sp.edit().putBoolean("NEWCOMER", true).apply()
        MyReceiver().onReceive(app, Intent())
        assertEquals("user_action|newred|newrednotice_click|notice|null", BigDataReportHelper.recorded.last())
        Backend.idleUntil { shown() is WalkFragment }
        controller.close()
    }
}
