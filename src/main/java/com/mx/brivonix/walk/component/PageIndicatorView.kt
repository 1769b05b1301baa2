/*
 * Draws a centred horizontal row of equal-size dots that marks which page is current. The dot size
 * and margins are converted from dp to px once, at construction. initIndicator then rebuilds the
 * row with one dot per page and highlights the first dot. setSelectedPage repaints every dot so
 * only the chosen index uses the active background, and it reports that selection. setSelectedPage
 * does nothing until initIndicator has built the list.
 */
package com.mx.brivonix.walk.component

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.chongdian.datareport.BigDataReportHelp
import com.mx.brivonix.walk.R
import helpers.BigDataReportHelper

class PageIndicatorView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        LinearLayout(context, attrs, defStyleAttr) {

    private lateinit var mContext: Context

    private var dotSize: Int = 25
    private var margins = 0
    // Stays null until initIndicator is called with a count of at least two, which is why
    // setSelectedPage checks it first.
    private var indicatorViews: MutableList<View>? = null

    init {
        init(context)
    }


    private fun init(context: Context) {
        mContext = context

        gravity = Gravity.CENTER
        orientation = HORIZONTAL

        // dotSize and margins are given in dp and stored in px
        dotSize = DimensionConvert.dip2px(context, dotSize)
        margins = DimensionConvert.dip2px(context, margins)
    }

    fun initIndicator(count: Int) {
        // A count of zero or one builds no dots and leaves any row from an earlier call as it is.
        if (count <= 1) {
            return
        }

        if (indicatorViews == null) {
            indicatorViews = ArrayList()
        } else {
            indicatorViews!!.clear()
            removeAllViews()
        }

        // One LayoutParams object is shared by every dot, so all dots get the same size and
        // margins.
        val params = LayoutParams(dotSize, dotSize)
        params.setMargins(margins, margins, margins, margins)

        for (i in 0 until count) {
            val indicator = View(mContext)
            indicator.setBackgroundResource(R.drawable.walk_page_indicator_bg)
            addView(indicator, params)
            indicatorViews!!.add(indicator)
        }

        // Highlights the first dot so a fresh row starts with page 0 selected.
        if (indicatorViews!!.size > 0) {
            indicatorViews!![0].setBackgroundResource(R.drawable.walk_page_indicator_act)
        }
    }

    fun setSelectedPage(selected: Int?) {
        if (indicatorViews == null) {
            return
        }
        val size = indicatorViews!!.size
        for (i in 0 until size) {
            // A null selection, or an index outside the row, leaves every dot inactive and sends
            // no report.
            if (selected != null && i == selected) {
                indicatorViews!![i].setBackgroundResource(R.drawable.walk_page_indicator_act)
                // Both reports send the page number counting from one, so index 0 is sent as "1".
                BigDataReportHelper.trackAction("user_action", listOf("null", "index_hotcampaign", "null", "null", (selected + 1).toString()))
                BigDataReportHelp.reportRechargePage("in_s", (selected + 1).toString())
            } else {
                indicatorViews!![i].setBackgroundResource(R.drawable.walk_page_indicator_bg)
            }
        }
    }
}
