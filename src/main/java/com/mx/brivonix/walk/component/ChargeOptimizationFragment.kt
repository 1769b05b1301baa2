/*
 * Runs a charging-optimization tab that shows battery percent, a charge-mode label, memory and
 * storage usage, a looping animation and an optional ad. All setup happens once in
 * onFragmentFirstVisible, which also registers a charger listener that is removed again in
 * onDestroyView. Charger events update the local charging flag and the battery texts, and plugging
 * in opens the mode-select dialog, but only while the tab is in front. Picking a mode opens a
 * confirm dialog; confirming runs handleLogic on the old and new mode, then stores the new mode in
 * Constants.CHARGE_MODE.
 */
package com.mx.brivonix.walk.component

import ad.AdPoolFactory
import ad.AdViewFactory
import ad.repository.AdConfigManager
import android.Manifest
import android.animation.ValueAnimator
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.facade.annotation.Route
import com.chongdian.datareport.BigDataReportHelp
import com.mx.brivonix.walk.R
import com.mx.brivonix.walk.dialog.ChargeModeSelectDialog
import com.mx.brivonix.walk.dialog.ChargeModeTipDialog
import com.mx.brivonix.walk.utils.SystemResourceUtils
import com.mx.brivonix.walk.utils.RadioSwitchUtils
import com.mx.brivonix.walk.utils.Utils
import com.mx.brivonix.walk.utils.WindowBrightness
import com.zm.common.TabFragment
import com.zm.common.util.LogUtils
import com.zm.common.util.ToastUtils
import configs.Constants
import manager.ChargeReceiverManager
import receiver.ChargeReceiver

/**
 * 充电优化页
 */
@Route(path = "/module_charge_optimization/index")
class ChargeOptimizationFragment : TabFragment() {
    companion object {
        private const val TAG = "ChargeOptimizationFragment"
    }


    /**
     * Seeded from Constants.CHARGE_CONNECTED on first visible, then kept current by the listener
     * callbacks; the status button uses it to choose between opening mode select and showing a
     * plug-in toast.
     */
    private var isCharge: Boolean = false
    /**
     * Kept across calls so showModeSelect can dismiss a still-attached instance before showing it
     * again.
     */
    private var modeSelectDialog: ChargeModeSelectDialog? = null
    private var permissions: Array<String>? = null
    /**
     * True from first visible or onVisible until onHidden; showModeSelect returns early while it
     * is false, so plugging in while the tab is hidden opens no dialog.
     */
    private var isFront = false
    private var batteryListener: ChargeReceiver.ChargeStateListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_charge_optimization_layout, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * The brightness snapshot is taken before any mode change can set brightness to 0, so leaving
     * sleep mode later restores the level the page first saw.
     */
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        isFront = true
        Utils.init(context)
        activity?.let {
            // handleLogic reads this value back when leaving mode 2.
            Constants.curLight = WindowBrightness.getBrightness(it.window)
        }
        isCharge = Constants.CHARGE_CONNECTED
        initView()
        initBatteryListener()
        initListener()
        createAD()
        requireView().findViewById<TextView>(R.id.tv_storage_title).let {
            // Filled once here and not refreshed in onVisible.
            it.text = "内存已用${SystemResourceUtils.formatSize(SystemResourceUtils.getUsedMemory(requireContext()), false)}"
        }
        requireView().findViewById<TextView>(R.id.tv_storage_hint).let {
            val total = SystemResourceUtils.getSdCardTotalSize()
            val availableSize = SystemResourceUtils.getSdCardAvailableSize()
            // Used space is total minus available, for example 64 GB total with 20 GB free shows
            // 44 GB over 64 GB.
            val used = total - availableSize
            it.text = "空间已用${SystemResourceUtils.formatSize(used, false)}/${SystemResourceUtils.formatSize(total, false)}"
        }
    }

    override fun onHidden() {
        super.onHidden()
        LogUtils.tag("ChargeOptimizationFragment").d("============onHidden")
        isFront = false
    }

    override fun onVisible() {
        super.onVisible()
        LogUtils.tag("ChargeOptimizationFragment").d("============onVisible")
        // Reports an "op_s" page event each time the tab becomes visible again.
        BigDataReportHelp.reportOptPage("op_s")
        isFront = true
    }

    /**
     * The ad frame is shown only when the config has valid scripts for the "in_cdyh_dialog1" slot;
     * after a successful request it is hidden again if loadAd returns null, if no ad fills, or if
     * the ad is closed.
     */
    private fun createAD(){
        if (AdConfigManager.hasValidScripts("in_cdyh_dialog1")){
            requireView().findViewById<FrameLayout>(R.id.frame_ad).visibility=View.VISIBLE
            AdViewFactory.requestAd("in_cdyh_dialog1").observe(this){
                if (it!=null && it.success){
                    val adView = AdPoolFactory.loadAd(it,requireView().findViewById<FrameLayout>(R.id.frame_ad))
                    if (adView == null){
                        requireView().findViewById<FrameLayout>(R.id.frame_ad).visibility=View.GONE
                    }
                    adView?.onNoAD {
                        requireView().findViewById<FrameLayout>(R.id.frame_ad).visibility=View.GONE
                    }
                    adView?.onAdClose {
                        requireView().findViewById<FrameLayout>(R.id.frame_ad).visibility=View.GONE
                    }
                }
            }

        }else{
            requireView().findViewById<FrameLayout>(R.id.frame_ad).visibility=View.GONE
        }
    }

    /**
     * Each callback updates isCharge before redrawing the battery texts, so the status label
     * matches the new charger state.
     */
    private fun initBatteryListener() {
        batteryListener = object : ChargeReceiver.ChargeStateListener {
            override fun onPowerConnected(currentPower: Int) {
                LogUtils.d("====onPowerConnected===${currentPower}")
                isCharge = true
                setBatteryPercentText(currentPower, isCharge)
                showModeSelect()
            }

            // Keeps the current charging flag and only redraws the percent; total is only logged.
            override fun onPowerChanger(current: Int, total: Int) {
                LogUtils.d("====onPowerChanger===${current}=====$total")
                setBatteryPercentText(current, isCharge)
            }

            override fun onPowerDisConnected(currentPower: Int) {
                LogUtils.d("====onPowerDisConnected===${currentPower}")
                isCharge = false
                setBatteryPercentText(currentPower, isCharge)
            }
        }
        // The listener is kept in a field so onDestroyView can unregister the same instance.
        ChargeReceiverManager.registerListener(context, batteryListener!!)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Its callbacks use requireView(), so the listener goes with the view.
        batteryListener?.let { ChargeReceiverManager.unregisterListener(it) }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Code 1 is the one checkPermissions passes to requestPermissions; only the first result,
        // for WRITE_EXTERNAL_STORAGE, decides whether the clean page opens.
        when(requestCode) {
            1 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    jumpClean()
                } else {
                    ToastUtils.toast("未授权不能使用本该功能")
                }
            }
        }
    }

    override fun getPageName(): String {
        // Page name used by TabFragment for this tab.
        return "op_p"
    }

    /**
     * Reads the global Constants values directly; at this point they match isCharge, which was
     * seeded from them just before.
     */
    private fun initView() {
        setBatteryPercentText(Constants.CUR_POWER, Constants.CHARGE_CONNECTED)
        requireView().findViewById<LottieAnimationView>(R.id.animation_view).setAnimation("charge_opt.zip")
        // The animation loops until the view is destroyed.
        requireView().findViewById<LottieAnimationView>(R.id.animation_view).repeatCount =ValueAnimator.INFINITE
        requireView().findViewById<LottieAnimationView>(R.id.animation_view).playAnimation()
    }


    private fun initListener() {
        requireView().findViewById<TextView>(R.id.tv_status).setOnClickListener {
            if (isCharge) {
                showModeSelect()
            }else{
                ToastUtils.toast("请插上电源充电~")
            }

        }
        requireView().findViewById<TextView>(R.id.tv_save_charge).setOnClickListener {
            router.push("/module_walk/save_battery_page")


        }
        requireView().findViewById<TextView>(R.id.tv_clean).setOnClickListener {
            checkPermissions()
        }
    }

    /**
     * When both storage permissions are already granted it navigates at once; otherwise it
     * requests both, and the answer arrives in onRequestPermissionsResult.
     */
    private fun checkPermissions(){
        permissions = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
        )
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED) {
            jumpClean()
        } else {
            requestPermissions(permissions!!, 1)
        }

    }
    private fun jumpClean(){
        router.push("/module_walk/clean_storage_page")
    }

    /**
     *  更新电量信息
     */
    private fun setBatteryPercentText(curPower: Int, isCharge: Boolean) {

        // The gradient runs vertically over one line height, so the percent text shades from top
        // to bottom, and REPEAT tiles it past that height.
        val lineHeight: Float = requireView().findViewById<TextView>(R.id.tv_percent)
                .getLineHeight().toFloat()

        val shader =
            LinearGradient(
                0f, 0f, 0f, lineHeight,
                Color.parseColor("#FF62E499"),
                Color.parseColor("#FF60E4BD"),
                Shader.TileMode.REPEAT
            )
        requireView().findViewById<TextView>(R.id.tv_percent).getPaint().setShader(shader)
        requireView().findViewById<TextView>(R.id.tv_percent).setText("${curPower}%")
        // While charging, the label names the stored mode (1 quick, 2 sleep, anything else
        // standard); otherwise it shows the generic optimization label.
        requireView().findViewById<TextView>(R.id.tv_status).setText(
            if (isCharge) {
               when(Constants.CHARGE_MODE){
                   1 -> "快充模式"
                   2 -> "睡眠模式"
                   else -> "标准模式"
               }
            } else {
                "充电优化"
            }
        )

        // Integer division gives the estimate; at 80% it is 1840/100 = 18 hours and 4720/100 = 47
        // minutes, and at 100% it is 23 hours 59 minutes.
        requireView().findViewById<TextView>(R.id.tv_hint_charge_value).setText("${curPower * 23 / 100}小时${curPower * 59 / 100}分钟")
    }

    /**
     * Called from the status button and from onPowerConnected.
     */
    private fun showModeSelect() {
        if (!isFront) {
            return
        }
        modeSelectDialog?.let {
            // Pending transactions are flushed first so isAdded reflects an earlier show or
            // dismiss that has not run yet, and the same instance is not shown twice.
            childFragmentManager.executePendingTransactions()
            if (it.isAdded || it.isVisible) {
                it.dismissAllowingStateLoss()
            }
        }
        if (modeSelectDialog == null) {
            modeSelectDialog = ChargeModeSelectDialog()
        }
        // Reassigned on every show, so a choice always leads to the confirm dialog for that mode.
        modeSelectDialog?.clickCallback = { mode ->
            showSureDialog(mode)
        }
        modeSelectDialog?.show(childFragmentManager,"mode_select")
    }

    // Modes: 0 = standard, 1 = quick charge, 2 = sleep
    private fun handleLogic(chargeBeforeMode:Int,afterMode:Int){
        // Acts only on the change from the old mode to the new one, and picking the current mode
        // again does nothing. Example: 0→1 turns Wi-Fi and Bluetooth off and mobile data on; 0→2
        // does the same and also sets brightness to 0.
        when(chargeBeforeMode){
            0->{
                if(afterMode == 1){
                    context?.let {
                        RadioSwitchUtils.setWifiEnabled(it, false)
                        RadioSwitchUtils.setBluetoothEnabled(false)
                        RadioSwitchUtils.setMobileDataEnabled(it,true)
                    }

                }else if (afterMode == 2){
                    activity?.let {
                        WindowBrightness.setBrightness(it.window,0)
                    }
                    context?.let {
                        RadioSwitchUtils.setWifiEnabled(it, false)
                        RadioSwitchUtils.setBluetoothEnabled(false)
                        RadioSwitchUtils.setMobileDataEnabled(it,true)
                    }
                }
            }
            1->{
                // 1→0 turns Wi-Fi and Bluetooth back on and leaves mobile data as it is; 1→2 only
                // dims the screen.
                if (afterMode == 0){
                    context?.let {
                        RadioSwitchUtils.setWifiEnabled(it, true)
                        RadioSwitchUtils.setBluetoothEnabled(true)
                    }

                }else if (afterMode == 2){
                    activity?.let {
                        WindowBrightness.setBrightness(it.window,0)
                    }
                }
            }

            2->{
                // Leaving sleep mode restores the saved brightness
                activity?.let {
                    WindowBrightness.setBrightness(it.window, Constants.curLight)
                }
                // 2→0 restores brightness and turns Wi-Fi on; 2→1 only restores brightness.
                if (afterMode == 0){
                    context?.let {
                        RadioSwitchUtils.setWifiEnabled(it, true)
                    }
                }

            }
        }
    }

    /**
     * handleLogic must receive Constants.CHARGE_MODE before it is overwritten, otherwise old and
     * new mode would be equal and the switch would be skipped. Example: standard to sleep runs
     * handleLogic(0, 2), then stores 2 and sets the label to sleep mode.
     */
    private fun showSureDialog(mode: Int) {
        val dialog = ChargeModeTipDialog().withMode(mode)
        dialog.clickCallback = {
            handleLogic(Constants.CHARGE_MODE,it)
            Constants.CHARGE_MODE = it
            requireView().findViewById<TextView>(R.id.tv_status).text = when (it) {
                1 -> "快充模式"
                2 -> "睡眠模式"
                else -> "标准模式"
            }

        }
        dialog.show(childFragmentManager, "modeSure")
    }
}
