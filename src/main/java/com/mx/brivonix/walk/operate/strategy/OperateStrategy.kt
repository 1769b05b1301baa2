/*
 * Keeps at most one active popup strategy for the app in a shared singleton. startStrategy builds
 * a strategy from popup_time_type (1 interval, 2 period, otherwise idle) and starts it when none
 * exists. If one already runs, it is replaced only when update is true, and otherwise the call
 * leaves it running. Each call also registers a lifecycle observer on the given fragment, and that
 * fragment's destruction stops and clears the current strategy so a later call starts fresh.
 */
package com.mx.brivonix.walk.operate.strategy

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.mx.brivonix.walk.data.OperateConfig
import com.mx.brivonix.walk.operate.check.Checker
import timber.log.Timber

object OperateStrategy {
    /**
     * Shared across all callers, so each startStrategy call acts on whatever strategy an earlier
     * caller started.
     */
    private var current: Strategy? = null

    fun startStrategy(
        config: OperateConfig,
        fragment: Fragment,
        checker: Checker,
        update: Boolean
    ) {
        Timber.tag("OperateManager").d("strategy : $current")
        Timber.tag("OperateManager").d("thread : ${Thread.currentThread()}")
        current.let {
            if (it == null) {
                current = when (config.popup_time_type) {
                    1 -> IntervalStrategy(config, fragment, checker)
                    2 -> PeriodStrategy(config, fragment, checker)
                    else -> IdleStrategy()
                }.apply {
                    start()
                }
            } else {
                if (update) {
                    // The old strategy is stopped before the replacement starts, so its dialog and
                    // timers do not overlap the new one.
                    it.stop()
                    current = null
                    current = when (config.popup_time_type) {
                        1 -> IntervalStrategy(config, fragment, checker)
                        2 -> PeriodStrategy(config, fragment, checker)
                        else -> IdleStrategy()
                    }.apply {
                        start()
                    }
                }
            }
        }
        Timber.tag("OperateManager").d("strategy after : $current")
        fragment.lifecycle.let {
            // Removing before adding keeps the single observer from being registered twice on the
            // same lifecycle.
            it.removeObserver(observer)
            it.addObserver(observer)
        }
    }

    private val observer = object : LifecycleObserver{
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy(owner: LifecycleOwner?) {
            Timber.tag("OperateManager").d("strategy stop : $current")
            // Clearing current lets the next startStrategy create a strategy, since stopped ones
            // cannot restart.
            current?.stop()
            current = null
        }
    }
}
