/*
 * Requests the ad and arms a timer when first visible. Whichever comes first calls goNext: the
 * timer, a failed request, a missing ad view, no ad or a close. left makes goNext act once, so
 * later callbacks do nothing. isHotstartBack comes from the route arguments through the Autowired
 * injector.
 */
package com.mx.obrilio.component

import ad.AdPoolFactory
import ad.AdView
import ad.AdViewFactory
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import app.HotStartBridge
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.jeremyliao.liveeventbus.LiveEventBus
import com.mx.obrilio.R
import com.zm.common.BaseFragment
import configs.APP_MAIN

/**
 * The splash ad ("in_kaiping2"). When it closes, fails or has stayed [MAX_SHOW_MS]: a cold start goes on
 * to APP_MAIN in its place, a hot start (isHotstartBack) goes back to the page it covered and posts the
 * intent that brought the app back on "PUSHGO", as the splash does when it shows no ad.
 */
@Route(path = "/app/splashAd")
class SplashAdFragment : BaseFragment() {

    @Autowired
    @JvmField
    var isHotstartBack: Boolean = false

    private var adView: AdView? = null
    private var left = false
    private val handler = Handler(Looper.getMainLooper())
    /**
     * One Runnable instance, so onDestroyView removes exactly the timeout that was posted.
     */
    private val leave = Runnable { goNext() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_splash_ad, container, false)
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        // The timer starts before the request, so a silent ad request still leaves after
        // MAX_SHOW_MS.
        handler.postDelayed(leave, MAX_SHOW_MS)
        AdViewFactory.requestAd("in_kaiping2").observe(this, Observer { info ->
            if (info == null || !info.success) {
                goNext()
                return@Observer
            }
            adView = AdPoolFactory.loadAd(info, requireView().findViewById<FrameLayout>(R.id.splash_ad_container))
            adView?.onAdClose { goNext() }
            adView?.onNoAD { goNext() }
            // With no ad view none of its callbacks can fire, so the splash leaves at once.
            if (adView == null) goNext()
        })
    }

    private fun goNext() {
        // A fragment no longer added skips the router calls.
        if (left || !isAdded) return
        left = true
        if (isHotstartBack) {
            // Back uncovers the page the hot-start splash covered before the waiting intent is
            // posted.
            router.back()
            (activity as? HotStartBridge)?.consumeIntentTask()?.let { LiveEventBus.get("PUSHGO", Intent::class.java).post(it) }
        } else {
            router.replace(APP_MAIN)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removing the timeout keeps goNext from firing after the view is gone.
        handler.removeCallbacks(leave)
        adView?.destroy()
    }

    companion object {
        /** The longest a splash ad stays. */
        const val MAX_SHOW_MS = 5000L
    }
}
