/*
 * Tells whether the app's main process is in the foreground.
 */
package com.mx.brivonix.walk.core

import android.app.ActivityManager
import android.content.Context

object AppIsReceptionUtils {

    /** Whether the app's own process is running in the foreground (the user sees it). */
    fun isAppForeground(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // A null list counts as background. Only the process named exactly after the package can
        // match, so a secondary process never does.
        return activityManager.runningAppProcesses.orEmpty().any {
            it.processName == context.packageName &&
                    it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        }
    }
}
