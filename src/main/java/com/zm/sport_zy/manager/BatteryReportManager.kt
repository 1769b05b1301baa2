/*
 * Sums each list's power and turns the two sums into percentage shares of their total. It passes
 * them, with two decimals, to the listener set last, or drops the report when none is set. Note
 * the order: the listener gets the system-app share first, the reverse of report's own arguments.
 */
package com.zm.sport_zy.manager

import android.app.Activity
import com.zm.sport_zy.bean.AppPowerInfo

/**
 * Hands battery reports to the page that listens: the shares of user apps and system apps in the
 * total power, as percentages with two decimals, together with both lists.
 */
class BatteryReportManager private constructor() {

    interface ReportListener {
        fun report(
            hard: String?,
            soft: String?,
            softList: MutableList<AppPowerInfo>?,
            hardList: MutableList<AppPowerInfo>?
        )
    }

    private var listener: ReportListener? = null

    fun setReportListener(listener: ReportListener) {
        this.listener = listener
    }

    /** Reports [softList] (user apps) and [hardList] (system apps) with their shares. */
    fun report(softList: MutableList<AppPowerInfo>, hardList: MutableList<AppPowerInfo>) {
        // For example, user powers 30 and 10 with system power 60 give 40.00 and 60.00. Empty
        // lists or a zero total give 0.00 for both instead of dividing by zero.
        val soft = softList.sumOf { it.power.toDouble() }
        val hard = hardList.sumOf { it.power.toDouble() }
        val total = soft + hard
        val softShare = if (total > 0) soft / total * 100 else 0.0
        val hardShare = if (total > 0) hard / total * 100 else 0.0
        listener?.report(
            String.format("%.2f", hardShare),
            String.format("%.2f", softShare),
            softList,
            hardList
        )
    }

    companion object {
        private val instance by lazy { BatteryReportManager() }

        /** The one manager of the process, whatever activity asks for it. */
        fun getInstance(activity: Activity?): BatteryReportManager = instance
    }
}
