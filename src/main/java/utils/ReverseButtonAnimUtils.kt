/*
 * Each startAnim call builds its own endless scale animator and ties it to the view's detach, so
 * two calls on one view run two animators with two listeners.
 */
package utils

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.view.View

object ReverseButtonAnimUtils {
    /**
     * Makes [view] pulse (shrinks to 90 % and back) every [duration] ms while it is attached; the
     * animation ends when the view leaves the window. A missing view is skipped.
     */
    fun startAnim(view: View?, duration: Long) {
        view ?: return
        val animator = ObjectAnimator.ofPropertyValuesHolder(
            view,
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0.9f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0.9f)
        ).apply {
            this.duration = duration
            repeatCount = ValueAnimator.INFINITE
            // REVERSE runs every second cycle backwards: with duration 500 the view shrinks over
            // 500 ms and grows back over the next 500.
            repeatMode = ValueAnimator.REVERSE
        }
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}

            // Cancelling on detach stops the endless animator from driving a view that left the
            // window; the listener then removes itself, and reattaching does not restart the
            // pulse.
            override fun onViewDetachedFromWindow(v: View) {
                animator.cancel()
                v.removeOnAttachStateChangeListener(this)
            }
        })
        animator.start()
    }
}
