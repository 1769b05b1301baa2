/*
 * A RecyclerView that watches vertical drags to decide when its parent may take over the gesture.
 * On each event it measures a dp_98 threshold in pixels and the view's top edge on screen. A down
 * event records the start point, and later move events compare the current position against it.
 */
package com.mx.brivonix.walk.component

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.mx.brivonix.walk.R
import kotlin.math.abs
import kotlin.math.ceil

 class MyRecyclerView : RecyclerView {
    constructor(context: Context) : super(context)
    //一些必要的构造方法
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )
     /**
      * Start point of the current gesture, set on each ACTION_DOWN and read by later moves.
      */
     private var downX = 0f
     private var downY = 0f

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {

        return if (ev == null) {
            super.dispatchTouchEvent(ev)
        } else {
            // Threshold in pixels, rounded up: a dimension of 97.5 px becomes 98.
            val heightSize =
                ceil(context.resources.getDimension(R.dimen.dp_98)).toInt()
            val screenPos = IntArray(2)
            getLocationOnScreen(screenPos)

            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    downX = ev.x
                    downY = ev.y
                }

                MotionEvent.ACTION_MOVE -> {
                    val deltaY = ev.y - downY
                    // Small moves are handled as a plain touch, not dispatched
                    if (abs(deltaY) < 10) {
                        return super.onTouchEvent(ev)
                    }
                    // When the view's top sits lower on screen than the threshold and the finger
                    // moves up, the parent may intercept again. For example, a top at 300 px with
                    // a 98 px threshold and a deltaY of -40 hands the gesture back to the parent.
                    if (heightSize < screenPos[1] && deltaY < 0) {
                        parent.requestDisallowInterceptTouchEvent(false)
                    }
                }

            }
            // Down, up and larger move events all go through normal dispatch after the checks
            // above.
            super.dispatchTouchEvent(ev)

        }
    }
}
