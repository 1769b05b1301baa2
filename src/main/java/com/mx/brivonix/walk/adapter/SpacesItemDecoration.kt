/*
 * Adds a fixed dp gap to the left of every item except the first, converting dp to pixels on each
 * layout pass.
 */
package com.mx.brivonix.walk.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts space dp between the items of a horizontal list; the first item gets none on its left.
 */
class SpacesItemDecoration(private val space: Float) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Example: at density 3, a space of 8 gives 8 × 3 + 0.5 = 24.5, which truncates to 24 px.
        val spacePx = (space * view.resources.displayMetrics.density + 0.5f).toInt()
        outRect.left = if (parent.getChildAdapterPosition(view) == 0) 0 else spacePx
    }
}
