/*
 * Keeps a process-wide singleton stack of Activity references so code can look up, finish or drop
 * screens and shut the app down. Callers push each Activity; the finish methods call finish() and
 * remove the entry, while removeActivity only removes it. Lookups match by exact runtime class,
 * and "top" means the last element pushed. isTopActivity asks the system ActivityManager instead
 * of the stack.
 */
package com.mx.obrilio.manager

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.text.TextUtils
import java.util.Stack

class ActivityUtil private constructor() {

    /**
     * 获取Activity堆栈
     */
    var activityStack: Stack<Activity?>? = Stack()

    /**
     * 压栈管理
     */
    fun pushActivity(activity: Activity?) {
        // There is no null or duplicate check, so the same Activity can be stored twice and null
        // can be stored.
        activityStack!!.add(activity)
    }

    fun exitApp() {
        try {
            finishAllActivities()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Runs even if finishing threw, so the process always exits with status 0.
            System.exit(0)
        }
    }

    /**
     * 结束一个Activity
     */
    fun finishActivity(activity: Activity?) {
        if (activity == null) {
            return
        }
        // Only tracked entries are finished, so an Activity that was never pushed or was already
        // removed keeps running.
        if (activityStack!!.contains(activity)) {
            activityStack!!.remove(activity)
            activity.finish()
        }
    }

    fun finishActivityByClass(clazz: Class<*>) {
        for (at in activityStack!!) {
            if (at?.javaClass == clazz) {
                finishActivity(at)
                // Stops at the first match by exact class, so subclasses do not match; continuing
                // the for-in loop after finishActivity removed an element would make the iterator
                // throw ConcurrentModificationException.
                break
            }
        }
    }

    /**
     * 结束所有Activity
     */
    fun finishAllActivities() {
        // Walks indices from the top down, so each removal at index i only shifts elements already
        // visited.
        for (i in activityStack!!.indices.reversed()) {
            if (activityStack!![i] != null) {
                finishActivity(activityStack!![i])
            }
        }
        activityStack!!.clear()
    }

    /**
     * 获取制定的Activity
     */
    fun getActivity(cls: Class<*>): Activity? {
        if (activityStack != null) {
            for (at in activityStack!!) {
                if (at?.javaClass == cls) {
                    return at
                }
            }
        }
        return null
    }

    /**
     * 结束其他Activity（最后保存为clazz的Activity）
     */
    fun finishOtherActivities(clazz: Class<*>) {
        for (i in activityStack!!.indices.reversed()) {
            // Every tracked instance of clazz survives, and null entries stay in the stack.
            if (activityStack!![i] != null && activityStack!![i]?.javaClass != clazz) {
                finishActivity(activityStack!![i])
            }
        }
    }

    /**
     * 结束当前Activity(堆栈中最后一个压入的)
     */
    fun finishTopActivity() {
        finishActivity(activityStack!!.lastElement())
    }

    /**
     * 获取当前Activity(堆栈中最后一个压入的)
     */
    fun getTopActivity(): Activity? {
        // lastElement throws NoSuchElementException when the stack is empty.
        return activityStack!!.lastElement()
    }

    /**
     * 移出Activity对象
     */
    fun removeActivity(activity: Activity?) {
        if (activity == null) {
            return
        }
        if (activityStack!!.contains(activity)) {
            // Unlike finishActivity, the Activity is only forgotten, not finished.
            activityStack!!.remove(activity)
        }
    }

    companion object {
        private const val TAG = "ActivityUtil"

        /**
         * 获取实例
         */
        var instance: ActivityUtil? = null
            get() {
                // Double-checked locking: the lock is taken only while no instance exists, and the
                // inner check stops two threads from both creating one.
                if (field == null) {
                    synchronized(ActivityUtil::class.java) {
                        if (field == null) {
                            field = ActivityUtil()
                        }
                    }
                }
                return field
            }
            private set

        fun isTopActivity(context: Context?, className: String): Boolean {
            if (context == null || TextUtils.isEmpty(className)) {
                return false
            }
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Asks only for the most recent task and compares its top activity's fully qualified
            // class name.
            val runningTaskInfos = manager.getRunningTasks(1)
            if (runningTaskInfos != null && runningTaskInfos.size > 0) {
                val cn = runningTaskInfos[0].topActivity
                if (className == cn.className) {
                    return true
                }
            }
            return false
        }
    }
}
