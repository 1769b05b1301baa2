/*
 * Shows a battery-saving screen with a looping animation, the charge level and charging state
 * taken from Constants, and a four-column grid of up to eight installed apps. When the fragment
 * first becomes visible, it sets up the views, then loads the apps, then attaches the click
 * handlers. This order means the adapter exists before data is given to it. Tapping the fix button
 * starts a Handler countdown that drops one app every 500 ms, and once the list is empty it routes
 * to the success page. Pending Handler messages are cleared when the view is destroyed.
 */
package com.mx.brivonix.walk.component

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.airbnb.lottie.LottieDrawable
import com.alibaba.android.arouter.facade.annotation.Route
import com.mx.brivonix.walk.R
import com.mx.brivonix.walk.adapter.AppListAdapter
import com.mx.brivonix.walk.adapter.GridItemDecoration
import com.zm.common.BaseFragment
import com.zm.common.util.AppInstallHelper
import com.zm.common.util.LogUtils
import configs.Constants
import kotlinx.android.synthetic.main.fragment_save_battery.*

@Route(path = "/module_walk/save_battery_page")
class SaveBatteryPage : BaseFragment() {

    private val TAG = "SaveBatteryPage"

    private var mAdapter: AppListAdapter? = null

    // Mirrors the adapter's contents; the Handler trims both from the end in step so their sizes
    // match.
    private var appList = mutableListOf<String>()

    private fun initData() {

        LogUtils.tag(TAG).d("=================query app list  start ==" + System.currentTimeMillis())
        val installedApps = AppInstallHelper.getInstallAppList(context)
        LogUtils.tag(TAG).d("=================query app list  end ==" + System.currentTimeMillis())
        var shownApps = installedApps
        // Only the first eight apps are kept, so 12 installed apps show indices 0 to 7 and 5 apps
        // show all 5.
        if (installedApps.isNotEmpty() && installedApps.size > 8) {
            shownApps = installedApps.subList(0, 8)
        }
        appList.clear()
        appList.addAll(shownApps)
        // Switches from the step-one layout to the step-two layout once the list is ready.
        cl_step_one.visibility = View.GONE
        cl_step_two.visibility = View.VISIBLE
        mAdapter?.replaceData(appList)
    }

    // Removes one app from the list every 500 ms until the list is empty
    private var mHandler: Handler = object : Handler() {
        @SuppressLint("HandlerLeak")
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when (msg?.what) {
                0 -> {
                    // Clears any other queued tick so only one countdown chain runs at a time.
                    removeCallbacksAndMessages(null)
                    // The last entry is removed from both the adapter and appList so their
                    // positions stay aligned; with no apps there is nothing to remove.
                    if (appList.isNotEmpty()) {
                        mAdapter?.remove(appList.size - 1)
                        appList.removeAt(appList.size - 1)
                    }
                    LogUtils.tag(TAG).d("======applistSize==" + appList.size)
                    // With 8 apps and a tick every 500 ms, the list empties after about 4 seconds
                    // and the success page is pushed.
                    if (appList.size == 0) {
                        router.push("/module_walk/save_battery_success_page")
                    } else {
                        sendEmptyMessageDelayed(0, 500)
                    }
                }
                else -> {
                    LogUtils.tag(TAG).d("====")
                }
            }
        }
    }

    private fun initListener() {
        iv_back.setOnClickListener {
            router.back()
        }

        tv_fix.setOnClickListener {
            // Clearing the queue before posting means repeated taps restart the countdown instead
            // of stacking extra ticks.
            mHandler.removeCallbacksAndMessages(null)
            mHandler.sendEmptyMessageDelayed(0, 500)
            tv_fix.visibility = View.INVISIBLE
            tv_warn.visibility = View.INVISIBLE
        }

    }

    private fun initView() {
        animation_view.setAnimation("charge_animation.zip")
        animation_view.repeatCount = LottieDrawable.INFINITE
        animation_view.playAnimation()

        // Formats the power value into the string resource, then appends a percent sign.
        tv_cur_power.text = String.format(getString(R.string.text_cur_power), Constants.CUR_POWER.toString()) + "%"
        tv_charge_status.text = String.format(getString(R.string.text_cur_charge_status), if (Constants.CHARGE_CONNECTED) "充电中" else "未充电")

        rv_app?.let {
            it.layoutManager = GridLayoutManager(it.context, 4)
            // The adapter is created only once and is reused if this method runs again.
            if (mAdapter == null) mAdapter = AppListAdapter()
            it.addItemDecoration(GridItemDecoration(10f))
            it.adapter = mAdapter
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_save_battery, container, false)
    }

    override fun onFragmentFirstVisible() {
        initView()
        initData()
        initListener()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A countdown still pending would push the success page after this page is gone.
        mHandler.removeCallbacksAndMessages(null)
    }
}
