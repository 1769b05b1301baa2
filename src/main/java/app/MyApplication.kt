/*
 * Runs once in every process. Logging, ARouter and LiveEventBus start in all processes. The
 * notification worker and the periodic step job are set up only in the process whose name equals
 * the package name. isMainProcess gets that name from the platform on Android 9 and later. Before
 * that, it finds this pid among the running processes.
 */
package app

import android.app.ActivityManager
import android.app.Application
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.os.Process
import com.alibaba.android.arouter.launcher.ARouter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.mx.brivonix.walk.component.MyService
import com.mx.brivonix.walk.worker.SysNotifyWorkerManager
import com.zm.common.BaseApplication
import timber.log.Timber

/**
 * The app's Application: starts the libraries in use, the notification schedule, and the periodic job
 * (MyService) that keeps the step service running.
 */
class MyApplication : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
        // Planting is skipped when a tree already exists, so a second DebugTree doesn't log every
        // line twice.
        if (Timber.treeCount == 0) Timber.plant(Timber.DebugTree())
        ARouter.init(this)
        LiveEventBus.config().setContext(this)
        if (isMainProcess()) {
            SysNotifyWorkerManager(this).initWorker()
            (getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).schedule(
                JobInfo.Builder(STEP_JOB_ID, ComponentName(this, MyService::class.java)).setPeriodic(15 * 60 * 1000L).build())
        }
    }

    companion object {
        /**
         * The job id is fixed, and schedule() with the same id replaces the earlier job, so each
         * app start leaves one periodic job. Its period is 15 * 60 * 1000 = 900000 ms, the
         * shortest period JobScheduler allows.
         */
        private const val STEP_JOB_ID = 1
        /** True in the app's own process (not in a library's extra process). */
        @JvmStatic
        fun isMainProcess(): Boolean {
            val app: Application = app
            return processName(app) == app.packageName
        }

        private fun processName(context: Context): String? {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return Application.getProcessName()
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // runningAppProcesses can be null or can lack this pid; the name is then null, and
            // isMainProcess returns false.
            return manager.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
        }
    }
}
