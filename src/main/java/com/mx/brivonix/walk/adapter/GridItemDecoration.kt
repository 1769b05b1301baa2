/*
 * Every cell gets space/2 dp on all four sides, converted to pixels and rounded. For example,
 * space 10 at density 3 gives (15 + 0.5).toInt() = 15 px per side, so neighbours sit 30 px apart
 * and the outer edge gets 15 px.
 */
package com.mx.brivonix.walk.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts space dp between the cells of a grid: half of it on each side of every cell.
 */
class GridItemDecoration(private val space: Float) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val halfPx = (space * view.resources.displayMetrics.density / 2 + 0.5f).toInt()
        outRect.set(halfPx, halfPx, halfPx, halfPx)
    }
}
