/*
 * Runs delayed Runnables on one lazily created daemon thread, one at a time in order of their due
 * time; the thread does not keep the process alive.
 */
package com.zm.common.util

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/** One background thread for delayed work. */
object ZMThreadUtils {
    private val scheduler: ScheduledExecutorService by lazy {
        Executors.newSingleThreadScheduledExecutor { runnable ->
            Thread(runnable, "ZMThreadUtils").apply { isDaemon = true }
        }
    }

    @JvmStatic
    fun runDelayInSubThread(delayMs: Long, block: Runnable) {
        // The ScheduledFuture is thrown away, so an exception in a task is not reported.
        scheduler.schedule(block, delayMs, TimeUnit.MILLISECONDS)
    }
}
