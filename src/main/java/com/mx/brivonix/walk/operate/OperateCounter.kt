/*
 * Stores, per uid, one Gson JSON record of today's date, pop-up count and shown periods in private
 * shared preferences. Every public call goes through today(), which treats a record from another
 * date as an empty day. The count therefore resets at the first read of a new day, with no
 * clearing step. record and markShown read that day and write back a changed copy.
 */
package com.mx.brivonix.walk.operate

import android.content.Context
import com.google.gson.Gson
import com.mx.brivonix.walk.data.OperateConfigPeriod
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** What operate pop-ups a user was shown today: how many, and in which periods. Kept per uid. */
object OperateCounter {
    private const val SP_NAME = "operate_counter"
    private val gson = Gson()

    private class Day(val date: String, val count: Int, val periods: List<OperateConfigPeriod>)

    fun count(uid: String, ctx: Context): Int = today(uid, ctx).count

    fun record(uid: String, ctx: Context) {
        val day = today(uid, ctx)
        save(uid, ctx, Day(day.date, day.count + 1, day.periods))
    }

    fun getShownPeriods(uid: String, ctx: Context): List<OperateConfigPeriod>? = today(uid, ctx).periods

    fun markShown(uid: String, period: OperateConfigPeriod, ctx: Context) {
        val day = today(uid, ctx)
        // A period already in the list is not added again, so repeated calls write nothing.
        if (period !in day.periods) save(uid, ctx, Day(day.date, day.count, day.periods + period))
    }

    /** Today's record; a record of an earlier day counts as none. */
    private fun today(uid: String, ctx: Context): Day {
        // Formats in the device's default time zone, so the day rolls over at local midnight.
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(Date())
        val saved = sp(ctx).getString(uid, null)?.let { gson.fromJson(it, Day::class.java) }
        return if (saved?.date == date) saved else Day(date, 0, emptyList())
    }

    private fun save(uid: String, ctx: Context, day: Day) {
        sp(ctx).edit().putString(uid, gson.toJson(day)).apply()
    }

    private fun sp(ctx: Context) = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
}
