/*
 * Each task is posted to the main thread's queue and runs later, even when execute is called on
 * the main thread.
 */
package com.zm.common.util

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

/** Runs tasks on the main thread. */
class AndroidExecutor : Executor {
    private val handler = Handler(Looper.getMainLooper())

    override fun execute(command: Runnable) {
        handler.post(command)
    }
}
