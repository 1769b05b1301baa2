/*
 * Shows a result page after cleaning, with the passed-in hint text, a looping Lottie animation, a
 * countdown that turns into a close icon, and an optional ad slot. All setup runs once from
 * onFragmentFirstVisible: views first, then the timer, then click handlers, then the ad request.
 * The one countDownTimer is shared by its tick callbacks, by every exit path (back arrow, close
 * icon, system back) and by onDestroyView. Each of them cancels the timer before leaving or
 * tearing down, and every exit forwards to APP_MAIN.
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
import androidx.lifecycle.Observer
import com.airbnb.lottie.LottieDrawable
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.mx.brivonix.walk.R
import com.zm.common.BaseFragment
import configs.APP_MAIN
import kotlinx.android.synthetic.main.fragment_save_battery_success.*
import timber.log.Timber

@Route(path = "/module_walk/clean_storage_success_page")
class CleanSuccessPage : BaseFragment() {
    private val TAG = "CleanSuccessPage"
    var countDownTimer: CountDownTimer? = null
    /**
     * Countdown length in milliseconds. It is read only when initData builds the timer, so
     * changing it afterwards does not alter a running countdown.
     */
    var timerCounter: Long = 3000
    /**
     * Marked for ARouter field injection from route extras. It stays empty when nothing fills it,
     * and initView copies it into the title.
     */
    @Autowired
    @JvmField var hintText: String = ""

    /**
     * The slot is shown only when the config has valid scripts for this key. The ad result is
     * observed with this fragment as lifecycle owner. A successful result is loaded into frame_ad.
     */
    private fun createAD() {
        if (AdConfigManager.hasValidScripts("in_qlyh_dialog1")){
            frame_ad.visibility = View.VISIBLE
            AdViewFactory.requestAd("in_qlyh_dialog1")
                .observe(this, Observer<AdInfo> {
                    if (it != null && it.success) {
                        val adView =
                            AdPoolFactory.loadAd(it, frame_ad)
                        // The slot is hidden at once when no view comes back. For a loaded view,
                        // onNoAD and onAdClose below hide it later.
                        if (adView == null){
                            frame_ad.visibility = View.GONE
                        }
                        adView?.onNoAD {
                            frame_ad.visibility = View.GONE
                        }
                        adView?.onAdClose {
                            frame_ad.visibility = View.GONE
                        }
                    }
                })
        }else{
            // Without valid scripts no request is made and the slot stays hidden.
            frame_ad.visibility = View.GONE
        }

    }

    private fun initData() {
        countDownTimer = object : CountDownTimer(timerCounter, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Whole seconds left, truncated: 2999 ms gives 2. Any tick under 1000 ms gives 0,
                // which swaps to the close icon instead of showing 0.
                val times = (millisUntilFinished / 1000).toInt()
                if (times != 0) {
                    txt_dialog_dismiss.text = times.toString()
                    txt_dialog_dismiss.visibility = View.VISIBLE
                    img_dialog_dismiss.visibility = View.GONE
                } else {
                    txt_dialog_dismiss.visibility = View.INVISIBLE
                    img_dialog_dismiss.visibility = View.VISIBLE
                    Timber.tag(TAG).d("倒计时结束2")
                }
            }

            // Repeats the swap so the close icon appears even when no zero tick arrived.
            override fun onFinish() {
                txt_dialog_dismiss.visibility = View.INVISIBLE
                img_dialog_dismiss.visibility = View.VISIBLE
            }
        }
        countDownTimer?.start()

    }

    /**
     * Both buttons leave the same way, cancelling the timer first so it cannot tick after
     * navigation.
     */
    private fun initListener() {
        iv_back.setOnClickListener {
            countDownTimer?.cancel()
            router.forward(APP_MAIN)
        }
        img_dialog_dismiss.setOnClickListener {
            countDownTimer?.cancel()
            router.forward(APP_MAIN)
        }
    }

    private fun initView() {
        title.text = hintText
        name_toolbar.text = "清理优化"
        // Loads the animation from the assets archive and loops it indefinitely.
        animation_view.setAnimation("charge_success.zip");
        animation_view.repeatCount = LottieDrawable.INFINITE
        animation_view.playAnimation()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_save_battery_success, container, false)

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Ticks after this would reach the destroyed view.
        countDownTimer?.cancel()
    }

    /**
     * The order matters: initData writes to views that initView has already filled.
     */
    override fun onFragmentFirstVisible() {
        initView()
        initData()
        initListener()
        createAD()
    }

    /**
     * Handles system back the same as the on-screen buttons and returns true to report it as
     * handled.
     */
    override fun onBackPressed(): Boolean {
        countDownTimer?.cancel()
        router.forward(APP_MAIN)
        return true
    }


}
