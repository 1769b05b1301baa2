/*
 * Stand-in for the ad SDK's ad view (an outside ad service, not rebuilt here). It shows a plain
 * placeholder in the container: the slot's title and a close button. Callbacks fire as the
 * placeholder is shown (attached to a window), tapped (click) or closed. A "video" shows full screen in
 * a window of its own, whatever its container, and rewards once it has been shown for its duration; a
 * "splash" closes itself after its duration. A script with no_fill shows nothing and reports no ad. A
 * callback set after its event has happened fires at once. Ids the container lists under the tag
 * ad_self_render_click_views turn the first tap on that part (here: the close button) into a click.
 */
package ad

import ad.repository.AdScript
import android.app.Dialog
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.zm.libSettings.R

class AdView internal constructor(val sspName: String, private val script: AdScript, private val container: ViewGroup) {
    private val handler = Handler(Looper.getMainLooper())
    private var noAd: (() -> Unit)? = null
    private var close: (() -> Unit)? = null
    private var reward: (() -> Unit)? = null
    private var click: (() -> Unit)? = null
    private var show: (() -> Unit)? = null
    private var shown = false
    private var rewarded = false
    private var closed = false
    private var closeClicked = false
    private val status: TextView
    private val view: LinearLayout
    private val window = if (script.kind == "video") Dialog(container.context, android.R.style.Theme_Black_NoTitleBar_Fullscreen) else null

    init {
        val context = container.context
        view = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(24, 24, 24, 24)
            setBackgroundColor(KIND_COLORS[script.kind] ?: Color.DKGRAY)
            setOnClickListener { click?.invoke() }
        }
        view.addView(TextView(context).apply {
            text = "${script.title ?: sspName} · 广告"
            setTextColor(Color.WHITE)
        })
        status = TextView(context).apply {
            setTextColor(Color.WHITE)
            if (script.duration > 0) text = "${script.duration}s"
        }
        view.addView(status)
        view.addView(TextView(context).apply {
            id = R.id.ad_self_render_close
            text = if (script.kind == "video" || script.kind == "splash") "跳过" else "关闭"
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.BLACK)
            setPadding(24, 8, 24, 8)
            setOnClickListener { onCloseTapped() }
        })
        if (!script.no_fill) {
            view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) = onShown()
                override fun onViewDetachedFromWindow(v: View) {}
            })
            if (window != null) {
                window.setContentView(view)
                window.setCancelable(false)
                window.show()
            } else {
                container.removeAllViews()
                container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
    }

    fun onNoAD(callback: () -> Unit) {
        noAd = callback
        if (script.no_fill) callback()
    }

    fun onAdClose(callback: () -> Unit) {
        close = callback
        if (closed) callback()
    }

    fun onReward(callback: () -> Unit) {
        reward = callback
        if (rewarded) callback()
    }

    fun onAdClick(callback: () -> Unit) {
        click = callback
    }

    fun onAdShow(callback: () -> Unit) {
        show = callback
        if (shown) callback()
    }

    /** Takes the placeholder away; no callback fires afterwards. */
    fun destroy() {
        handler.removeCallbacksAndMessages(null)
        closed = true
        noAd = null; close = null; reward = null; click = null; show = null
        if (window != null) window.dismiss() else container.removeView(view)
    }

    private fun onShown() {
        if (shown || closed) return
        shown = true
        show?.invoke()
        if (script.duration <= 0) return
        handler.postDelayed({
            if (script.kind == "video") {
                rewarded = true
                status.text = "奖励已发放"
                reward?.invoke()
            } else if (script.kind == "splash") {
                doClose()
            }
        }, script.duration * 1000L)
    }

    private fun onCloseTapped() {
        val clickViews = container.getTag(R.id.ad_self_render_click_views) as? List<*>
        if (!closeClicked && clickViews?.contains(R.id.ad_self_render_close) == true) {
            closeClicked = true
            click?.invoke()
            return
        }
        doClose()
    }

    private fun doClose() {
        if (closed) return
        closed = true
        handler.removeCallbacksAndMessages(null)
        if (window != null) window.dismiss() else container.removeView(view)
        close?.invoke()
    }

    private companion object {
        val KIND_COLORS = mapOf(
            "native" to Color.rgb(0, 105, 92),
            "video" to Color.rgb(40, 53, 147),
            "splash" to Color.rgb(78, 52, 46),
            "interstitial" to Color.rgb(106, 27, 154)
        )
    }
}
