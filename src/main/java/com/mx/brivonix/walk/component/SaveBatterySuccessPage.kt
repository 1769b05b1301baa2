/*
 * Shows the result screen after a battery save: a looping Lottie animation, a three-second
 * countdown that ends by showing a close icon, and an optional ad in a frame.
 * onFragmentFirstVisible runs the setup steps, and each one finds its views through requireView().
 * countDownTimer is shared by three places: initData creates and starts it, the close icon cancels
 * it, and onDestroyView cancels it. Every exit (the back arrow, the close icon and system back)
 * forwards the router to APP_MAIN.
 */
package com.mx.brivonix.walk.component

import ad.AdPoolFactory
import ad.AdViewFactory
import ad.repository.AdConfigManager
import ad.repository.AdInfo

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.alibaba.android.arouter.facade.annotation.Route
import com.mx.brivonix.walk.R
import com.zm.common.BaseFragment

import configs.APP_MAIN

import timber.log.Timber

/**
 * @Description: 省电成功页面
 */
@Route(path = "/module_walk/save_battery_success_page")
class SaveBatterySuccessPage : BaseFragment() {

    private val TAG = "SaveBatterySuccessPage"
    /**
     * Stays null until the fragment first becomes visible; initData then creates and starts it,
     * and the close icon and onDestroyView cancel it.
     */
    var countDownTimer: CountDownTimer? = null
    /**
     * Countdown length in milliseconds: 3000 ms with a 1000 ms interval, so the shown digit counts
     * down from at most 3.
     */
    var timerCounter: Long = 1000 * 3

    /**
     * Shows the ad frame only when slot in_qlsd_dialog1 has valid scripts, and otherwise hides it
     * at once. After that the frame is hidden if no ad view is produced, if the ad reports no
     * fill, or when the ad is closed. A result whose success is false changes nothing, so the
     * frame stays visible.
     */
    private fun createAD() {
        val hasValidScripts = AdConfigManager.hasValidScripts(
            "in_qlsd_dialog1"
        )
        if (hasValidScripts) {
            requireView().findViewById<FrameLayout>(R.id.frame_ad).visibility = View.VISIBLE
            AdViewFactory.requestAd("in_qlsd_dialog1")
                .observe(this, object : Observer<AdInfo?> {
                    override fun onChanged(it: AdInfo?) {
                        it?.run {
                            if (it.success) {
                                val adView = AdPoolFactory.loadAd(
                                    it,
                                    requireView().findViewById(R.id.frame_ad)
                                )
                                if (adView == null) {
                                    requireView().findViewById<FrameLayout>(R.id.frame_ad).visibility =
                                        View.GONE
                                }

                                adView?.run {
                                    onNoAD {
                                        requireView().findViewById<FrameLayout>(R.id.frame_ad).visibility =
                                            View.GONE
                                    }
                                }

                                adView?.run {
                                    onAdClose {
                                        requireView().findViewById<FrameLayout>(R.id.frame_ad).visibility =
                                            View.GONE
                                    }
                                }
                            }
                        }
                    }
                })

        } else {
            requireView().findViewById<FrameLayout>(R.id.frame_ad).visibility = View.GONE
        }


    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_save_battery_success, container, false)
    }

    /**
     * Each step looks up views through requireView(), so all of them depend on onCreateView having
     * already returned the inflated layout.
     */
    override fun onFragmentFirstVisible() {
        initView()
        initData()
        initListener()
        createAD()
    }

    //初始化view
    private fun initView() {
        // Loads the animation archive from assets and loops it with no end.
        requireView().findViewById<LottieAnimationView>(R.id.animation_view)
            .setAnimation("charge_success.zip")
        requireView().findViewById<LottieAnimationView>(R.id.animation_view).repeatCount =
            LottieDrawable.INFINITE
        requireView().findViewById<LottieAnimationView>(R.id.animation_view).playAnimation()
    }

    //初始化逻辑
    private fun initData() {
        // 构造CountDownTimer对象
        countDownTimer = object : CountDownTimer(timerCounter, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates: 2400 ms left shows 2, and any remainder under 1000
                // ms gives 0, which replaces the digit with the close icon before onFinish runs.
                val counter = (millisUntilFinished / 1000).toInt()
                if (0 != counter) {
                    requireView().findViewById<TextView>(R.id.txt_dialog_dismiss).text =
                        counter.toString()
                    requireView().findViewById<TextView>(R.id.txt_dialog_dismiss).visibility =
                        View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.img_dialog_dismiss).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.txt_dialog_dismiss).visibility =
                        View.INVISIBLE
                    requireView().findViewById<ImageView>(R.id.img_dialog_dismiss).visibility =
                        View.VISIBLE

                    Timber.tag(TAG).d("倒计时结束2")
                }
            }

            // Sets the same final state as a zero tick, so the close icon appears even if no tick
            // reported less than 1000 ms left.
            override fun onFinish() {
                requireView().findViewById<TextView>(R.id.txt_dialog_dismiss).visibility =
                    View.INVISIBLE
                requireView().findViewById<ImageView>(R.id.img_dialog_dismiss).visibility =
                    View.VISIBLE
            }
        }
        countDownTimer?.start()
    }

    //初始化监听
    private fun initListener() {
        // This exit leaves the timer running; onDestroyView cancels it when the view is torn down.
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            router.forward(APP_MAIN)
        }
        // Cancels the countdown before navigating, so no later tick touches the views.
        requireView().findViewById<ImageView>(R.id.img_dialog_dismiss).setOnClickListener {
            countDownTimer?.cancel()
            router.forward(APP_MAIN)
        }

    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Ticks after this would call requireView() on the destroyed view.
        countDownTimer?.cancel()
    }

    /**
     * System back goes to APP_MAIN, the same route as the back arrow, and also leaves the timer to
     * onDestroyView.
     */
    override fun onBackPressed(): Boolean {
        router.forward(APP_MAIN)
        return true
    }

}
