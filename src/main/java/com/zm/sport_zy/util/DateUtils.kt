/*
 * Day boundaries in the device's time zone, computed with Calendar; the clock-in code compares
 * stored millis against them.
 */
package com.zm.sport_zy.util

import java.util.Calendar
import java.util.Date

object DateUtils {

    /**
     * The start (00:00 local time) of the day [daysAgo] days before the day of [millis].
     */
    fun dayStart(millis: Long, daysAgo: Int = 0): Long {
        val cal = Calendar.getInstance()
        cal.timeInMillis = millis
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        // Shifting after zeroing keeps midnight across month ends: 1 March with daysAgo 1 gives 28
        // or 29 February at 00:00.
        cal.add(Calendar.DAY_OF_MONTH, -daysAgo)
        return cal.timeInMillis
    }

    /**
     * True when [date] falls on a day before today.
     */
    fun isOutdated(date: Date): Boolean {
        return date.time < dayStart(System.currentTimeMillis())
    }
}
