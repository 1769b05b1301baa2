/*
 * Shows content from config within daily time windows: a coroutine waits 5 seconds, then every 5
 * seconds picks the first window holding the current minute and passes awaitForShow a block that
 * rechecks and calls doShow. Windows are config.popup_period merged with the periods
 * OperateCounter returns for Constants.UID. A successful hand-off records the window through
 * OperateCounter.markShown. The loop ends once no windows remain, the coroutine is no longer
 * active, or stopped is set.
 */
package com.mx.brivonix.walk.operate.strategy

import androidx.fragment.app.Fragment
import com.mx.brivonix.walk.data.OperateConfig
import com.mx.brivonix.walk.data.OperateConfigPeriod
import com.mx.brivonix.walk.operate.OperateCounter
import com.mx.brivonix.walk.operate.check.Checker
import com.zm.common.BaseApplication
import configs.Constants
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import timber.log.Timber

class PeriodStrategy(
    private val config: OperateConfig,
    private var fragment: Fragment,
    private val checker: Checker,
) : AbstractStrategy() {

    /**
     * Parses the "HH:mm:ss" period strings; only hour and minute are read afterwards, so seconds
     * never affect matching.
     */
    private val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())

    // 設定と記録の期間を合わせ、一度しか現れないものだけを開始時刻順に並べる
    private fun mergeAndSortPeriods(periods: List<OperateConfigPeriod>): List<OperateConfigPeriod> {
        val shownPeriods = OperateCounter.getShownPeriods(
            Constants.UID,
            fragment.activity ?: BaseApplication.app
        ) ?: emptyList()
        val cal = Calendar.getInstance()
        // Groups by start+end concatenated, e.g. "08:00:00"+"09:00:00"; a key seen in both lists,
        // or twice in either, has two entries and is dropped.
        return buildMap<String, MutableList<OperateConfigPeriod>> {
            (periods + shownPeriods).forEach {
                getOrPut(it.start + it.end) {
                    mutableListOf()
                }.add(it)
            }
        }.filterValues { it.size == 1 }
            .flatMap { it.value }.sortedBy {
                // Sort key is minutes since midnight, e.g. "08:30:00" gives 510; a start not
                // matching the pattern makes parse throw ParseException.
                cal.time = timeFormat.parse(it.start)
                cal[Calendar.HOUR_OF_DAY] * 60L + cal[Calendar.MINUTE]
            }
    }

    /**
     * 指定時刻（分単位）が指定期間内かどうかを判定する関数。
     *
     * @param time 判定対象の時刻（0時からの経過分数）
     * @param target 判定対象の期間
     * @return 指定時刻が開始時刻から終了時刻の間にあればtrue、そうでなければfalse
     */
    private fun isTimeInPeriod(
        time: Int,
        target: OperateConfigPeriod
    ): Boolean {
        // 時刻と分をまとめて分単位に変換して比較
        val cal = Calendar.getInstance()
        cal.time = timeFormat.parse(target.start)
        val startTotal = cal[Calendar.HOUR_OF_DAY] * 60 + cal[Calendar.MINUTE]
        cal.time = timeFormat.parse(target.end)
        val endTotal = cal[Calendar.HOUR_OF_DAY] * 60 + cal[Calendar.MINUTE]
        // Both ends are inclusive: "09:00:00" to "10:30:00" is 540..630, so 10:30 still matches,
        // and an end earlier than start matches no minute.
        return startTotal <= time && endTotal >= time
    }

    /**
     * The fragment replaced here is the one later used for activity lookup and doShow.
     */
    override fun setFragment(fragment: Fragment) {
        this.fragment = fragment
    }

    override fun start() {
        val configuredPeriods = config.popup_period
        // Without configured periods no coroutine is launched.
        if (configuredPeriods == null) {
            stop()
            return
        }
        launch {
            if (!isActive) {
                return@launch
            }
            if (stopped) {
                return@launch
            }
            // Initial wait before the first check.
            delay(5_000)
            while (isActive) {
                Timber.tag("OperateManager").d("strategy start : ${this@PeriodStrategy}")
                val cal = Calendar.getInstance()
                val time = cal[Calendar.HOUR_OF_DAY] * 60 + cal[Calendar.MINUTE]
                // Recomputed each pass, so the recorded period list is read again every time.
                val periods = mergeAndSortPeriods(configuredPeriods)
                // No windows left ends the strategy instead of polling forever.
                if (periods.isEmpty()) {
                    stop()
                    return@launch
                }
                // Periods are sorted by start, so the earliest matching window wins when windows
                // overlap.
                val period = periods.firstOrNull { isTimeInPeriod(time, it) }
                if (period != null) {
                    awaitForShow {
                        if (!stopped) {
                            Timber.tag("OperateManager").d("${this@PeriodStrategy} show : $isActive")
                            // Re-reads the clock instead of reusing the outer time, so a window
                            // that ended meanwhile is not shown.
                            cal.time = Date()
                            val time = cal[Calendar.HOUR_OF_DAY] * 60 + cal[Calendar.MINUTE]
                            if (isTimeInPeriod(time, period)) {
                                if (checker.check()) {
                                    if (isActive) {
                                        // markShown goes to doShow as a callback rather than being
                                        // called here.
                                        doShow(fragment, config) {
                                            OperateCounter.markShown(
                                                Constants.UID,
                                                period,
                                                fragment.activity ?: BaseApplication.app
                                            )
                                        }
                                        true
                                    } else {
                                        false
                                    }
                                } else {
                                    false
                                }
                            } else {
                                true
                            }
                        } else {
                            true
                        }
                    }
                }
                // Polling continues every 5 seconds only while active and not stopped.
                if (isActive) {
                    if (!stopped) {
                        delay(5_000)
                    } else {
                        return@launch
                    }
                } else {
                    return@launch
                }
            }
        }
    }

    /**
     * Nothing to schedule; timing comes from the polling loop in start.
     */
    override fun scheduleNext() {}
}
