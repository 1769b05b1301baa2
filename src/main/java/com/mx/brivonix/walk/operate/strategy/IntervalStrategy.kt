/*
 * Shows the operate dialog repeatedly at a fixed interval, up to a frequency cap. start waits five
 * seconds and calls tryShow. tryShow reads the stored show count, and if it is under
 * popup_frequency it polls each second until the checker passes, then hands the dialog to the
 * pool. Showing the dialog records one more show, and dismissing it schedules the next tryShow
 * after popup_interval seconds. Once the cap is reached, tryShow shows nothing and schedules
 * nothing, so the cycle ends.
 */
package com.mx.brivonix.walk.operate.strategy

import androidx.fragment.app.Fragment
import com.mx.brivonix.walk.data.OperateConfig
import com.mx.brivonix.walk.operate.OperateCounter
import com.mx.brivonix.walk.operate.check.Checker
import com.zm.common.BaseApplication
import configs.Constants
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import timber.log.Timber

class IntervalStrategy(
    private val config: OperateConfig,
    private var fragment: Fragment,
    private val checker: Checker
) : AbstractStrategy() {

    override fun start() {
        launch {
            delay(5000)
            tryShow()
        }
    }

    /**
     * Later tryShow calls use the new fragment for checks, display and counting.
     */
    override fun setFragment(fragment: Fragment) {
        this.fragment = fragment
    }

    override fun scheduleNext() {
        launch {
            // popup_interval is in seconds; for example 30 gives a 30000 ms delay.
            delay(config.popup_interval * 1000L)
            tryShow()
        }
    }

    suspend fun tryShow() {
        // If the fragment is detached, the application context is used so counting still works.
        val count = OperateCounter.count(Constants.UID, fragment.activity ?: BaseApplication.app)
        Timber.tag("OperateManager").d( "$this : show")
        if (stopped) return
        // For example, with popup_frequency 3 and count 3 nothing is shown.
        if (count < config.popup_frequency) {
            // Returning true ends the wait: either stopped, or the dialog has been handed to the pool.
            awaitForShow(method = {
                when {
                    stopped -> {
                        true
                    }
                    checker.check() -> {
                        // Guards against queuing the dialog after the scope was cancelled while
                        // the check ran.
                        if (isActive) {
                            doShow(fragment, config, {
                                scheduleNext()
                            }, {
                                OperateCounter.record(Constants.UID, fragment.activity ?: BaseApplication.app)
                            })
                            true
                        } else {
                            false
                        }
                    }
                    else -> {
                        false
                    }
                }

            })
        }
    }
}
