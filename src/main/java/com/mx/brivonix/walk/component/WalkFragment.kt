/*
 * Drives the charge-coin tab from three sources: the charge receiver for plug and level changes,
 * CoinStateHelper's stored coin pair, and MainPageWrapper. The wrapper answers through the
 * CoinInfoListener methods below. bindCoins reads the stored coins and passes them to the wrapper,
 * which replies with coinInfo, hintText, ivOptionStatus or canGetCoin. The option button replays
 * the last reported status into applyCoinStatus. Campaigns and the operate config are fetched on
 * IO in a MainScope that lives until onDestroy, while the charge listener and wrapper timer are
 * released in onDestroyView.
 */
package com.mx.brivonix.walk.component

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.alibaba.android.arouter.facade.annotation.Route
import com.jeremyliao.liveeventbus.LiveEventBus
import com.mx.brivonix.walk.R
import com.mx.brivonix.walk.adapter.CampaignAdapter
import com.mx.brivonix.walk.operate.OperateRepository
import com.mx.brivonix.walk.operate.check.FragmentChecker
import com.mx.brivonix.walk.operate.strategy.OperateStrategy
import com.mx.brivonix.walk.repository.WalkRepository
import com.mx.brivonix.walk.utils.ChargeResources
import com.mx.brivonix.walk.utils.CoinInfoListener
import com.mx.brivonix.walk.utils.CoinStateHelper
import com.mx.brivonix.walk.utils.MainPageWrapper
import com.zm.common.TabFragment
import configs.Constants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import manager.ChargeReceiverManager
import receiver.ChargeReceiver

/**
 * The charge-coin tab: coins earned while charging (or simulated charging), the battery level,
 * the hot campaigns and the operate pop-ups.
 */
@Route(path = "/module_walk/index")
class WalkFragment : TabFragment(), CoinInfoListener {

    private val wrapper = MainPageWrapper.getInstance()
    private val scope = MainScope()
    private val campaignAdapter = CampaignAdapter()
    /**
     * Last status from ivOptionStatus, 0 until the wrapper first reports. It picks the button art
     * and decides what a tap does.
     */
    private var optionStatus = 0
    /**
     * Coins on screen, refreshed from storage by bindCoins and from the wrapper by coinInfo.
     */
    private var curCoin = 0
    /**
     * Name of the Lottie file last loaded. Comparing against it means a level change reloads the
     * animation only when the file differs.
     */
    private var chargeAnimName: String? = null

    /**
     * Registered on first visibility and unregistered in onDestroyView.
     */
    private val chargeListener = object : ChargeReceiver.ChargeStateListener {
        override fun onPowerConnected(currentPower: Int) {
            // Shows charging at once; bindCoins still takes its mode from
            // Constants.CHARGE_CONNECTED.
            showBattery(currentPower, true)
            bindCoins()
        }

        override fun onPowerChanger(current: Int, total: Int) {
            // Level updates keep whatever charging state Constants holds, so they refresh the icon
            // and animation without changing mode.
            showBattery(current, Constants.CHARGE_CONNECTED)
        }

        override fun onPowerDisConnected(currentPower: Int) {
            wrapper.stopTimer()
            showBattery(currentPower, false)
            bindCoins()
        }
    }

    override fun getPageName(): String {
        return "in_page"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_walk, container, false)
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        // Starts from the level and state kept in Constants, since no broadcast comes until the
        // plug or level changes.
        showBattery(Constants.CUR_POWER, Constants.CHARGE_CONNECTED)
        ChargeReceiverManager.registerListener(context, chargeListener)
        bindCoins()
        requireView().findViewById<TextView>(R.id.tv_option).setOnClickListener {
            wrapper.reportOptionClick(optionStatus)
            wrapper.applyCoinStatus(optionStatus, curCoin, chargeMode(), CoinStateHelper.getTotalCoin(), this)
        }
        initCampaigns()
        startOperate(false)
        // Observed with the fragment as owner, so the observer lasts until the fragment is
        // destroyed. Each event restarts the strategy with update true.
        LiveEventBus.get("key_myapplication_qid_change_only_walkfragment", Boolean::class.java)
            .observe(this) { startOperate(true) }
    }

    /**
     * For a newcomer's notice: shows the coins that can be collected now.
     */
    fun pushRGCS() {
        // Status 2 is passed straight in, bypassing optionStatus, together with the stored rather
        // than the displayed coin count.
        wrapper.applyCoinStatus(2, CoinStateHelper.getCurCoin(), chargeMode(), CoinStateHelper.getTotalCoin(), this)
    }

    /**
     * Earning runs while charging (mode 1); unplugged is mode 0.
     */
    private fun chargeMode(): Int = if (Constants.CHARGE_CONNECTED) 1 else 0

    /**
     * Reloads the stored current coins and shows them. The wrapper then recomputes the hint and
     * button from coins, total and mode.
     */
    private fun bindCoins() {
        curCoin = CoinStateHelper.getCurCoin()
        view?.findViewById<TextView>(R.id.tv_coin)?.text = curCoin.toString()
        wrapper.bindCoinInfo(curCoin, CoinStateHelper.getTotalCoin(), chargeMode(), this)
    }

    /**
     * The stored (1000, 0) pair marks a full day, the same test MainPageWrapper.bindCoinInfo makes.
     */
    private fun isTodayCoinFull(): Boolean {
        return CoinStateHelper.isInitialCoinState(CoinStateHelper.getCurCoin(), CoinStateHelper.getTotalCoin())
    }

    override fun coinInfo(curCoin: Int) {
        this.curCoin = curCoin
        // Saved with the existing total, so the amount left for today is untouched.
        CoinStateHelper.saveCoins(curCoin, CoinStateHelper.getTotalCoin())
        view?.findViewById<TextView>(R.id.tv_coin)?.text = curCoin.toString()
    }

    override fun hintText(text: SpannableStringBuilder) {
        view?.findViewById<TextView>(R.id.tv_hint)?.text = text
    }

    override fun ivOptionStatus(status: Int) {
        optionStatus = status
        val full = isTodayCoinFull()
        view?.findViewById<TextView>(R.id.tv_option)?.let {
            // A full day outranks status for both the background and the text.
            it.setBackgroundResource(ChargeResources.getOptionBtnRes(status, full))
            val texts = resources.getStringArray(R.array.walk_option_text)
            // Same choice as the button's art: a full day shows the last word, an unknown status the first.
            it.text = texts.getOrElse(if (full) 3 else status) { texts[0] }
        }
    }

    /**
     * Shows the coins to collect; closing the notice collects them: they leave the day's
     * remaining total, and a day with nothing left is stored as full (1000, 0).
     */
    override fun canGetCoin(curCoin: Int) {
        // childFragmentManager needs an attached fragment, and the wrapper can call this after
        // detach.
        if (!isAdded) return
        val dialog = ShoesTipsDialog.newInstance()
        dialog.tips = getString(R.string.walk_coin_get, curCoin)
        dialog.setDismissListener(object : ShoesTipsDialog.DismissListener {
            override fun onDismiss() {
                // Example: with a total of 300, collecting 120 stores (0, 180), while collecting
                // 300 leaves 0 and stores (1000, 0), a full day.
                val left = CoinStateHelper.getTotalCoin() - curCoin
                if (left <= 0) CoinStateHelper.saveCoins(1000, 0) else CoinStateHelper.saveCoins(0, left)
                bindCoins()
            }
        })
        dialog.show(childFragmentManager, "coinTips")
    }

    private fun showBattery(power: Int, charging: Boolean) {
        // Before the view exists or after it is gone, nothing is shown.
        val root = view ?: return
        root.findViewById<ImageView>(R.id.iv_battery).setImageResource(ChargeResources.getBatteryIconRes(power))
        root.findViewById<TextView>(R.id.tv_power).text = "$power%"
        val animation = root.findViewById<LottieAnimationView>(R.id.animation_view)
        if (charging) {
            val name = ChargeResources.getChargeAnimName(power)
            // Only a new file is set, with infinite repeat, so repeated level events do not reload
            // the same animation.
            if (name != chargeAnimName) {
                chargeAnimName = name
                animation.setAnimation(name)
                animation.repeatCount = LottieDrawable.INFINITE
            }
            animation.visibility = View.VISIBLE
            // Called every time, so the animation resumes after an unplug has cancelled and hidden
            // it.
            animation.playAnimation()
        } else {
            animation.cancelAnimation()
            animation.visibility = View.GONE
        }
    }

    private fun initCampaigns() {
        val pager = requireView().findViewById<ViewPager2>(R.id.vp_campaign)
        val indicator = requireView().findViewById<PageIndicatorView>(R.id.page_indicator)
        pager.adapter = campaignAdapter
        campaignAdapter.setOnItemClickListener { _, _, position ->
            router.push(campaignAdapter.getItem(position).path)
        }
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                indicator.setSelectedPage(position)
            }
        })
        // A null result leaves the pager empty and the indicator uninitialised.
        scope.launch {
            val campaigns = withContext(Dispatchers.IO) { WalkRepository.fetchCampaigns() } ?: return@launch
            campaignAdapter.setList(campaigns)
            // The indicator gets the count after the list is set, so page positions map one to one
            // onto dots.
            indicator.initIndicator(campaigns.size)
        }
    }

    /**
     * Starts the operate pop-up strategy with the backend's config; update replaces a running one.
     */
    private fun startOperate(update: Boolean) {
        scope.launch {
            val config = withContext(Dispatchers.IO) { OperateRepository.fetchConfig() } ?: return@launch
            // Checked after the fetch, because the fragment may have been detached while the fetch
            // ran; the scope itself lives until onDestroy.
            if (isAdded) {
                OperateStrategy.startStrategy(config, this@WalkFragment, FragmentChecker(this@WalkFragment), update)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The timer and the listener both write to the view, so they are released with it.
        wrapper.stopTimer()
        ChargeReceiverManager.unregisterListener(chargeListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }
}
