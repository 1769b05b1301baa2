package com.mx.brivonix.walk.component

import android.content.Context

object DimensionConvert {
    /**
     * Converts dp to whole pixels at the screen's density, rounded to the nearest pixel.
     */
    fun dip2px(context: Context, dipValue: Int): Int {
        // Example: at density 2.75, 10 dp gives 27.5 + 0.5 = 28 px.
        return (dipValue * context.resources.displayMetrics.density + 0.5f).toInt()
    }
}
