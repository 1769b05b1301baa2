/*
 * Builds one clock-in item per entry of the titles array, marking whether today's record holds its
 * index and giving its current run of days. All state lives in the app preferences; the model only
 * emits the list. onClockClick toggles one index, updates its run and last-check day in a single
 * edit, then calls loadData to read everything back and emit it. That sets the LiveData value
 * directly, so both must run on the main thread. Items are tied to their array index, so
 * reordering titles moves stored runs to other items.
 */
package com.zm.sport_zy.modle

import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zm.common.BaseApplication
import com.zm.common.Kue
import com.zm.sport_zy.R
import com.zm.sport_zy.bean.ClockItem
import com.zm.sport_zy.util.DateUtils
import configs.getSp
import java.util.Date

/**
 * The clock-in items. Today's checked items are kept under KEY_RECORD with the time of the record
 * under KEY_DATE (FirstFragment drops a record from an earlier day); each item's run of
 * consecutive days and the day it was last checked are kept under its own keys.
 */
class HwClockViewModel : ViewModel() {

    private val recordKey = "KEY_RECORD"

    private val dateKey = "KEY_DATE"

    private val items = MutableLiveData<List<ClockItem>>()

    val clockList: LiveData<List<ClockItem>> = items

    private fun daysKey(index: Int) = "KEY_CLOCK_DAYS_$index"

    private fun lastKey(index: Int) = "KEY_CLOCK_LAST_$index"

    /** Indices checked today; empty when the record is from an earlier day. */
    private fun todayRecord(sp: SharedPreferences): MutableSet<Int> {
        // A missing date reads as 0, which is before today, so a fresh install starts with nothing
        // checked.
        if (DateUtils.isOutdated(Date(sp.getLong(dateKey, 0L)))) {
            return mutableSetOf()
        }
        // The record is indices joined by commas: "0,2" gives {0, 2}, and an empty string gives an
        // empty set once its lone empty piece is filtered out.
        return sp.getString(recordKey, "").orEmpty().split(",")
            .filter { it.isNotEmpty() }.map { it.toInt() }.toMutableSet()
    }

    fun loadData() {
        val sp = Kue.kue.getSp()
        val record = todayRecord(sp)
        val yesterday = DateUtils.dayStart(System.currentTimeMillis(), 1)
        val titles = BaseApplication.app.resources.getStringArray(R.array.zy_clock_titles)
        items.value = titles.mapIndexed { index, title ->
            // A run counts while its last check was today or yesterday.
            val days = if (sp.getLong(lastKey(index), 0L) >= yesterday) sp.getInt(daysKey(index), 0) else 0
            ClockItem(index, title, index in record, days)
        }
    }

    /**
     * Checks the item for today, or takes today's check back, then emits the list again.
     */
    fun onClockClick(index: Int) {
        val sp = Kue.kue.getSp()
        val now = System.currentTimeMillis()
        val today = DateUtils.dayStart(now)
        val yesterday = DateUtils.dayStart(now, 1)
        val record = todayRecord(sp)
        val days = sp.getInt(daysKey(index), 0)
        val last = sp.getLong(lastKey(index), 0L)
        sp.edit {
            // Taking back today's check turns a run of 4 into 3 with yesterday as its last day, as
            // if today had not been checked. A run of 1 or less removes both keys.
            if (record.remove(index)) {
                if (days > 1) {
                    putInt(daysKey(index), days - 1)
                    putLong(lastKey(index), yesterday)
                } else {
                    remove(daysKey(index))
                    remove(lastKey(index))
                }
            } else {
                record.add(index)
                // A last check already on today leaves the run alone. A last check equal to
                // yesterday's start, the only kind of value these keys hold besides today's,
                // extends it from 3 to 4. Anything older restarts it at 1.
                if (last < today) {
                    putInt(daysKey(index), if (last == yesterday) days + 1 else 1)
                    putLong(lastKey(index), today)
                }
            }
            putString(recordKey, record.sorted().joinToString(","))
            putLong(dateKey, now)
        }
        // edit applies its changes to the in-memory preferences at once, so loadData already reads
        // the new values.
        loadData()
    }
}
