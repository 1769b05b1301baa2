/*
 * A full-screen dialog fragment that shows a coin reward, the user's coin balance, an optional
 * double-gold button and a self-rendered ad in fl_frame_ad. onViewCreated reads the slot's rates
 * from AdConfigManager for sspName and requests that slot's ad. If no ad can be shown, it reveals
 * iv_close instead. Close paths end in doDismiss, and some first try an "in_close_video" ad gated
 * by closeRate. The public fields and callbacks must be set before the view is created, because
 * onViewCreated reads them only once.
 */
package component

import ad.AdPoolFactory
import ad.AdView
import ad.AdViewFactory
import ad.repository.AdConfigManager
import ad.repository.AdInfo
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import com.zm.common.router.KueRouter
import com.zm.common.util.HtmlUtils
import com.zm.common.util.LogUtils
import com.zm.common.util.ToastUtils
import com.zm.libSettings.R
import data.CoinInfo
import livedata.CoinInfoLiveData
import timber.log.Timber
import utils.RateUtil
import utils.ReverseButtonAnimUtils

class CustomerRenderDialog : DialogFragment() {
    private val logTag = "CustomerRenderDialog"

    /**
     * Called only from showVideoAd, and only when the rewarded video closes after its reward
     * fired; the default does nothing.
     */
    var rawCallback: () -> Unit = {}

    /**
     * Runs on every tap of btn_doubleGold; the default does nothing.
     */
    var doubleCallback: () -> Unit = {}

    var title: String = ""

    /**
     * Read once by initView to build the txt_tips text.
     */
    var rewardCoins: Int = 0

    var subtitle: String = ""

    /**
     * Ad slot name. When it is empty, no rates are read and no ad is requested, so iv_close is
     * shown straight away.
     */
    var sspName: String = ""

    var type: Int = 0

    /**
     * A non-empty value shows btn_doubleGold with this text; an empty value hides the button and
     * shows viewGap instead.
     */
    var doubleGoldText: String = ""

    private var adLoaded: Boolean = false

    /**
     * The main slot's loaded ad. It is destroyed before a newer successful result replaces it, and
     * again in onDestroyView.
     */
    private var adView: AdView? = null

    interface DismissListener {
        fun onDismiss()
    }

    /**
     * Setting it is optional, because doDismiss checks isInitialized before calling it.
     */
    private lateinit var dismissListener: DismissListener

    /**
     * -1 means the rate is not configured. closeRate is reset to -1 once a close ad is tried, so
     * the next close dismisses directly. zxRate decides whether fl_frame_ad gets the click-views
     * tag; kbRate is only logged here.
     */
    private var closeRate: Int = -1
    private var zxRate: Int = -1
    private var kbRate: Int = -1

    var countDownTimer: CountDownTimer? = null

    /**
     * Countdown length in milliseconds. With 1000 ms ticks, the shown number is the whole seconds
     * left, truncated, so 2999 ms shows 2.
     */
    var timerCounter:Long = 3000

    fun setDismissListener(listener: DismissListener) {
        dismissListener = listener
    }

    /**
     * Shows the remaining seconds and hides closeText. When a tick truncates to 0, it swaps the
     * two views early. closeText gets its click handler only in onFinish, so tapping it does
     * nothing until the timer ends.
     */
    private fun startCountDown(countdownText: TextView?, closeText: TextView) {
        countDownTimer = object : CountDownTimer(timerCounter, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val time = (millisUntilFinished / 1000).toInt()
                // A tick with under 1000 ms left gives 0, so the close text appears before
                // onFinish runs.
                if (time != 0) {
                    countdownText?.text = "" + time
                    countdownText?.visibility = View.VISIBLE
                    closeText.visibility = View.GONE
                } else {
                    countdownText?.visibility = View.INVISIBLE
                    closeText.visibility = View.VISIBLE
                    Timber.tag(logTag).d("倒计时结束2")

                }
            }

            override fun onFinish() {
                Timber.tag(logTag).d("倒计时结束")
                closeText.visibility = View.VISIBLE
                countdownText?.visibility = View.INVISIBLE
                // This path calls doDismiss directly and never tries the close ad.
                closeText.setOnClickListener {
                    LogUtils.tag(logTag).d("==========enter dismiss")
                    doDismiss()
                }

            }
        }.also {
            it.start()
        }
    }


    /**
     * Wires iv_close, and is called only when the main ad is missing or reports no ad. It follows
     * the same rate logic as showCloseAdOrDismiss, but here the close ad's reward handler is
     * empty, so that ad does not dismiss the dialog.
     */
    private fun initListener() {


        this.requireView().findViewById<ImageView>(R.id.iv_close).run {
            this.setOnClickListener {
                //如果该广告位配置没有分比例 则直接关闭
                if(closeRate < 0){
                    doDismiss()
                    return@setOnClickListener
                }

                // The close ad is requested only when its slot has valid scripts and
                // RateUtil.calculation accepts closeRate.
                val couldLoad =  AdConfigManager.hasValidScripts("in_close_video")
                if (RateUtil.calculation(closeRate) && couldLoad) {
                    // Reset before requesting, so a second tap goes straight to doDismiss.
                    closeRate = -1
                    AdViewFactory.requestAd("in_close_video")?.observe(
                        this@CustomerRenderDialog,
                        androidx.lifecycle.Observer {
                            if (it != null) {
                                if (it.success) {
                                    val v = AdPoolFactory.loadAd(it, this@CustomerRenderDialog.requireView().findViewById(R.id.fl_frame_ad))
                                    v?.onReward { }
                                }
                            }
                        }
                    )
                } else {
                    doDismiss()
                }
            }
        }
    }


    /**
     * The local val shadows the title field. With rewardCoins = 50, the text contains 50 between
     * the two fixed phrases.
     */
    private fun initView() {
        val title: TextView = requireView().findViewById<TextView>(R.id.txt_tips)

        title.apply {
            text = "恭喜获得" + rewardCoins + "金币"
        }
    }


    companion object {
        /**
         * 获取当前类的实例
         */
        fun newInstance(): CustomerRenderDialog {
            return CustomerRenderDialog()
        }
    }


    override fun getTheme(): Int {
        return R.style.NoBackGroundDialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        Timber.tag(logTag).d("onActivityCreated")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        Timber.tag(logTag).d("onAttach")
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.tag(logTag).d("onCreate")
        // Applies the no-background style that getTheme also returns.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.NoBackGroundDialog)

        // The same window setup appears in onCreate, onCreateView and onStart, and each applies it
        // only when dialog is non-null. The fullscreen and immersive flags are ORed into the
        // existing flags, so flags already set are kept.
        if (dialog != null) {
            dialog!!.window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            val decorView = dialog!!.window.decorView
            decorView.systemUiVisibility = (decorView.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_IMMERSIVE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Timber.tag(logTag).d("onCreateView")
        if (dialog != null) {
            dialog!!.window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            val decorView = dialog!!.window.decorView
            decorView.systemUiVisibility = (decorView.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_IMMERSIVE)
        }
        // attachToRoot is false because the DialogFragment attaches the returned view itself.
        return inflater.inflate(R.layout.dialog_customer_render_layout, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Timber.tag(logTag).d("onDestroyView")
        // Frees the main slot's ad together with the view that hosts it.
        adView?.destroy()
    }

    override fun onDetach() {
        super.onDetach()
        Timber.tag(logTag).d("onDetach")
    }

    override fun onPause() {
        super.onPause()
        Timber.tag(logTag).d("onPause")
    }

    override fun onResume() {
        super.onResume()
        Timber.tag(logTag).d("onResume")
    }

    override fun onStart() {
        super.onStart()
        Timber.tag(logTag).d("onStart")
        if (dialog != null) {
            dialog!!.window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            val decorView = dialog!!.window.decorView
            decorView.systemUiVisibility = (decorView.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_IMMERSIVE)
        }
    }

    /**
     * Notifies the listener when one is set, then dismisses with state loss allowed, so it does
     * not throw after the state has been saved.
     */
    private fun doDismiss() {
        closeRate = -1
        if (::dismissListener.isInitialized) {
            dismissListener.onDismiss()
        }

        dismissAllowingStateLoss()
    }

    /**
     * Called from the main ad's onAdClose. If the close ad loads, its reward dismisses the dialog.
     * If the ad result is null or unsuccessful, the dialog stays open, and because closeRate is
     * already -1 the next close attempt dismisses directly.
     */
    private fun showCloseAdOrDismiss() {
        //如果该广告位配置没有分比例 则直接关闭
        if(closeRate < 0){
            doDismiss()
            return
        }

        val couldLoad =  AdConfigManager.hasValidScripts("in_close_video")
        if (RateUtil.calculation(closeRate) && couldLoad) {
            closeRate = -1
            AdViewFactory.requestAd("in_close_video")?.observe(
                this@CustomerRenderDialog,
                androidx.lifecycle.Observer {
                    if (it != null) {
                        if (it.success) {
                            val adView = AdPoolFactory.loadAd(it, this@CustomerRenderDialog.requireView().findViewById(R.id.fl_frame_ad))
                            adView?.onReward {
                                doDismiss()
                            }
                        }
                    }
                }
            )
        } else {
            doDismiss()
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Missing or empty config values become -1; present values are parsed with toInt.
        if(sspName.length > 0) {

            val closeRateVal = AdConfigManager.getExtendString(sspName, "rate")
            closeRate = if (closeRateVal != null && closeRateVal.isNotEmpty()) closeRateVal.toInt() else -1

            val zxRateVal = AdConfigManager.getExtendString(sspName, "zx_rate")
            zxRate = if (zxRateVal != null && zxRateVal.isNotEmpty()) zxRateVal.toInt() else -1


            val kbRateVal = AdConfigManager.getExtendString(sspName, "kb_rate")
            kbRate = if (kbRateVal != null && kbRateVal.isNotEmpty()) kbRateVal.toInt() else -1


            LogUtils.tag(logTag).d("===========close rate ===${zxRate}===========kbrate===$kbRate")


        }



        if(doubleGoldText.length > 0) {
            this.requireView().findViewById<TextView>(R.id.btn_doubleGold).visibility = View.VISIBLE
            this.requireView().findViewById<TextView>(R.id.btn_doubleGold).text = doubleGoldText

        } else {
            this.requireView().findViewById<View>(R.id.viewGap).visibility = View.VISIBLE
            this.requireView().findViewById<TextView>(R.id.btn_doubleGold).visibility = View.GONE
        }

        // The owner is this dialog's view, so the observer goes with it. refresh runs after
        // registering, so this observer receives the new value.
        CoinInfoLiveData.observe(viewLifecycleOwner, Observer<CoinInfo> { coinInfo ->
            if (this.view?.findViewById<TextView>(R.id.txt_tips1) != null) {
                this.requireView().findViewById<TextView>(R.id.txt_tips2).apply {

                    text = HtmlUtils.fromHtml("<big><font color='#ffffff'>${coinInfo.coin}</font><font color='#F9DB14'>≈${coinInfo.coin_rmb}元</font></big> ")
                }
            }
        }).also { CoinInfoLiveData.refresh() }


        LogUtils.tag(logTag).i("YunKongDialog ：sspName=$sspName")

        // The main ad is requested only for a non-empty slot whose scripts are valid; otherwise
        // the else branch shows iv_close.
        if(sspName.length > 0 && AdConfigManager.hasValidScripts(sspName)) {
            // Observed with the fragment as owner rather than viewLifecycleOwner.
            AdViewFactory.requestAd(sspName)?.observe(this, androidx.lifecycle.Observer {
                it?.let {
                    if (it.success) {
                        adView?.destroy()
                        // When zxRate passes, a list of two view ids is stored as the
                        // ad_self_render_click_views tag on fl_frame_ad before loadAd runs.
                        if(RateUtil.calculation(zxRate))
                        {
                            LogUtils.tag(logTag).d("=========close rate  enter  ")

                            this@CustomerRenderDialog.requireView().findViewById<FrameLayout>(R.id.fl_frame_ad).setTag(
                                com.zm.libSettings.R.id.ad_self_render_click_views,
                                listOf(
                                    com.zm.libSettings.R.id.ad_self_render_close,
                                    com.zm.libSettings.R.id.viewKb
                                ) )
                        }

                        adView= AdPoolFactory.loadAd(it, this@CustomerRenderDialog.requireView().findViewById(R.id.fl_frame_ad))

                        // A null loader result gets the same fallback as a later onNoAD: hide the
                        // ad frame, show iv_close and wire it.
                        if (adView ==  null) {
                            this.requireView().findViewById<FrameLayout>(R.id.fl_frame_ad).visibility = View.GONE
                            this.requireView().findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
                            this.initListener()
                        }

                        adView?.onNoAD {
                            this.requireView().findViewById<FrameLayout>(R.id.fl_frame_ad).visibility = View.GONE
                            this.requireView().findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
                            this.initListener()
                        }

                        adView?.onAdClick { }
                        LogUtils.tag(logTag).d("adview = ${adView}")

                        adView?.onAdShow { }

                        // Closing the main ad goes through the close-ad chance instead of
                        // dismissing directly.
                        adView?.onAdClose {
                            this.showCloseAdOrDismiss()
                        }
                    }
                }

            })
        } else {

                this.requireView().findViewById<FrameLayout>(R.id.fl_frame_ad).visibility = View.GONE
                this.requireView().findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
                this.initListener()

        }

        // Each tap of btn_doubleGold runs doubleCallback; this dialog does not dismiss itself
        // here.
        this.requireView().findViewById<TextView>(R.id.btn_doubleGold).setOnClickListener {
            this.invokeDoubleCallback()
        }


        this.initView()



         // The countdown starts on every view creation, using txt_dialog_dismiss2 for the seconds
         // and close_dialog as the close text.
         val txtDialogDismiss:TextView = this.requireView().findViewById<TextView>(R.id.txt_dialog_dismiss2)
         val closeDialog:TextView = this.requireView().findViewById<TextView>(R.id.close_dialog)
         this.startCountDown(txtDialogDismiss,closeDialog)

        // Starts the button animation with 500 as its argument.
        ReverseButtonAnimUtils.startAnim(this.requireView().findViewById(R.id.ad_self_render_button), 500);


    }


    private fun invokeDoubleCallback() {
        doubleCallback()
    }


    /**
     * Runs a rewarded video for the given slot inside fl_frame_ad, so the view must exist. It
     * returns at once under a black config, or when the call comes within 500 ms of
     * KueRouter.mLastClickTime in either direction. For example, a last click at 10000 and a call
     * at 10300 gives 300 and the call is ignored. This method does not update mLastClickTime.
     */
    fun showVideoAd(sspName: String) {
        if(AdConfigManager.hasBlackConfig())
        {
            return
        }

        val timeNow = System.currentTimeMillis()
        val distanceTime: Long = Math.abs(timeNow - KueRouter.mLastClickTime)
        if (distanceTime < 500) {
            return
        }

        com.zm.common.util.LogUtils.d("=================enter  videoAd ===sspName ==$sspName")
        ToastUtils.toast("正在加载视频")

        // Each call has its own flag, so a reward from one video cannot trigger another video's
        // close.
        var isRewarded = false

        AdViewFactory.requestAd(sspName)?.observe(this, Observer<AdInfo> {
            if (it != null && it.success) {
                val videoAdView = AdPoolFactory.loadAd(it, this@CustomerRenderDialog.requireView().findViewById(R.id.fl_frame_ad))
                videoAdView?.onReward {
                    isRewarded = true   //激励视频必须完成才走回调
                    LogUtils.tag(logTag).d("===========onreward")
                }
                // Closing the video without a reward does nothing, so rawCallback runs only after
                // onReward has fired.
                videoAdView?.onAdClose {
                    LogUtils.tag(logTag).d("===========onAdClose====$isRewarded")
                    if (isRewarded) {
                        LogUtils.tag(logTag)
                            .d("===========onAdClose====$isRewarded====invoke")
                        rawCallback()
                    }
                }
            }
        })


    }


}
