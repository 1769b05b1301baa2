package app

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import com.alibaba.android.arouter.launcher.ARouter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.mx.brivonix.walk.worker.SysNotifyWorkerManager
import com.zm.common.BaseApplication
import timber.log.Timber

/** The app's Application: starts the libraries in use, and the notification schedule. */
class MyApplication : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
        if (Timber.treeCount == 0) Timber.plant(Timber.DebugTree())
        ARouter.init(this)
        LiveEventBus.config().setContext(this)
        if (isMainProcess()) {
            SysNotifyWorkerManager(this).initWoker()
        }
    }

    companion object {
        /** True in the app's own process (not in a library's extra process). */
        @JvmStatic
        fun isMainProcess(): Boolean {
            val app: Application = app
            return processName(app) == app.packageName
        }

        private fun processName(context: Context): String? {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return Application.getProcessName()
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            return manager.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
        }
    }
}
