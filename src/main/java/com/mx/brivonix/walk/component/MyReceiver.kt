/*
 * Responds to a broadcast by bringing the app's task to the front when the app is in the
 * background, then launching the main activity. It switches the bottom navigation to a tab chosen
 * by a stored NEWCOMER flag and reports a click event. getMyAppId scans running tasks for one
 * whose base activity belongs to this app, and moveTaskToFront uses that id only when one was
 * found. The tab switch goes through the router service at /main/service; if that service is
 * absent or of another type, the as? cast yields null and no switch happens.
 */
package com.mx.brivonix.walk.component

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import com.mx.brivonix.walk.core.AppIsReceptionUtils
import com.mx.brivonix.walk.core.BaseClickBroadcast
import com.mx.brivonix.walk.core.NotificationApiCompat
import com.zm.common.BaseApplication
import com.zm.common.Kue
import com.zm.common.router.KueRouter
import configs.getSp
import helpers.BigDataReportHelper
import service.OnBottomNavigationSelected
import timber.log.Timber

 class MyReceiver : BaseClickBroadcast() {

    companion object {
        private var TAG = "MyReceiver"
    }

    /**
     * Returns the id of the first running task whose base activity package equals the application
     * id, or -1 when none matches. The task list is requested with no size limit.
     */
    private fun getMyAppId(mContext: Context): Int {
        val mActivityManager =
            mContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val mList = mActivityManager.getRunningTasks(Integer.MAX_VALUE)
        var myId = -1
        for (i in 0 until mList.size) {
            val baseActivity = mList[i].baseActivity
            if (baseActivity.packageName == BaseApplication.applicationId) {
                myId = mList[i].id
                break
            }
        }
        return myId
    }

    private fun moveTaskToFront(mContext: Context) {
        val myId = getMyAppId(mContext)
        // Skips the -1 "not found" result, and also an id of zero.
        if (myId > 0) {
            val mActivityManager =
                mContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            mActivityManager.moveTaskToFront(myId, ActivityManager.MOVE_TASK_WITH_HOME)
        }
    }
    @SuppressLint("MissingPermission")
    override fun onReceive(mContext: Context, intent: Intent) {
        // The foreground check uses the application object, not the receiver's context.
        val isAppForeground = AppIsReceptionUtils.isAppForeground(BaseApplication.app)
        if (!isAppForeground) {
            moveTaskToFront(BaseApplication.app.applicationContext)
        }
        // The main activity class is looked up by name at runtime. FLAG_ACTIVITY_NEW_TASK is
        // needed because a receiver context has no activity task to start into.
        val intentClass = Intent(mContext, Class.forName("com.mx.obrilio.MainActivity"))
        intentClass.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        mContext.startActivity(intentClass)
        // When the flag is true, the walk tab is shown and pushRGCS runs only if the returned
        // fragment is a WalkFragment. Otherwise the task tab is chosen.
        if (Kue.kue.getSp().getBoolean("NEWCOMER", false)) {
            (KueRouter.service("/main/service") as? OnBottomNavigationSelected)
                ?.switchFragment("/module_walk/index")?.run {
                    (this as? WalkFragment)?.pushRGCS()
                }
        }else{
            // Exceptions from this tab switch are logged and swallowed, so the event report below
            // still runs.
            try {
                (KueRouter.service("/main/service") as? OnBottomNavigationSelected)
                    ?.switchFragment("/module_task/index")
            }catch (e:Exception){
                Timber.tag(TAG).e(e)
            }
        }
        // The event name depends on NotificationApiCompat.newcomer, which is checked separately
        // from the NEWCOMER preference above.
        if (NotificationApiCompat.newcomer){
            BigDataReportHelper.trackAction("user_action",
                listOf(
                    "newred",
                    "newrednotice_click",
                    "notice",
                    "null"))
        }else{
            BigDataReportHelper.trackAction("user_action",
                listOf(
                    "newred",
                    "qitanotice_click",
                    "notice",
                    "null"))
        }
    }
}
