/*
 * Runs the app's main screen: a bottom navigation bar whose tabs come from MainViewModel's nav-tab
 * LiveData, each tab a routed child fragment that is added to fl_container and shown or hidden on
 * selection. On first visibility it registers event-bus observers, runs the user-agreement flow
 * (dialog, then ad and location permission requests and wallpaper setup), builds the tabs and
 * starts view-model loads. Each resume replays pending shortcut and push extras from the activity
 * intent and asks for a single location fix. A successful fix is resolved to a city code and
 * stored in shared preferences. The tab position is one number shared by menuIds, mFragments and
 * menuIndexs; setFragmentPosition, getBottomNavigationFragment and switchFragment all rely on
 * that.
 */
package com.mx.obrilio.component

import ad.AdPoolFactory
import ad.AdView
import ad.AdViewFactory
import ad.repository.AdConfigManager
import ad.repository.AdInfo
import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.MyApplication
import com.alibaba.android.arouter.facade.annotation.Route
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.android.sdk.bkhl.WallpaperHelper
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.mx.obrilio.R
import com.mx.obrilio.viewmodule.MainViewModel
import com.mx.brivonix.walk.component.UserAgreementDialog
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.beta.interfaces.BetaPatchListener
import com.tencent.bugly.beta.upgrade.UpgradeListener
import com.tencent.bugly.beta.upgrade.UpgradeStateListener
import com.umeng.analytics.MobclickAgent
import com.zm.common.BaseActivity
import com.zm.common.BaseApplication
import com.zm.common.BaseFragment
import com.zm.common.ImmersiveModeUtil
import com.zm.common.Kue
import com.zm.common.TabFragment
import com.zm.common.router.KueRouter
import com.zm.common.util.DialogPool
import com.zm.common.util.DialogPoolManager
import com.zm.common.util.LogUtils
import com.zm.common.util.ZMThreadUtils
import com.zm.lib.skinmanager.ZMSkinManager
import com.zm.lib.skinmanager.skinitem.Skinnable
import component.BackDialog
import component.OnlyCustomerRenderDialog
import configs.Constants
import configs.H5
import configs.APP_MAIN
import configs.getSp
import configs.pushJumpRouterByUrl
import helpers.BigDataReportHelper
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import livedata.UserAgreementLiveData
import repository.CacheInitializer
import service.ITaskFragment
import service.OnBottomNavigationSelected
import utils.RingUtils
import utils.CitySearchUtil

/**
 * The route path lets the router create this fragment by path; pushGO and switchFragment forward
 * to APP_MAIN when this fragment is not the router's current one.
 */
@Route(path = "/app/index")
class MainFragment : BaseFragment() {

    /**
     * Time in ms of the last accepted showAd call; a call within 500 ms of it is dropped.
     */
    private var adGap: Long = 0
    /**
     * Ad currently loaded into main_pager; it is destroyed before a new one replaces it, and in
     * onStop and onDestroyView.
     */
    private var adView: AdView? = null

    var index = 0

    /**
     * Scoped to the activity, so the model is shared with other fragments of that activity;
     * activity!! means the first read must happen while attached, which onCreate does.
     */
    private val viewModel: MainViewModel by lazy {
        ViewModelProviders.of(activity!!).get(MainViewModel::class.java)
    }

    /**
     * Created on first use with the application context; initLocationSetting configures it,
     * onDestroyView stops it and onDestroy destroys it.
     */
    private val mLocationClient: AMapLocationClient by lazy {
        AMapLocationClient(BaseApplication.app)
    }
    /**
     * True after a successful fix; together with locationTime it makes startLocation skip requests
     * for 30 minutes after that fix.
     */
    private var locationAble = false
    private var locationTime: Long = 0
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private val REQUEST_CODE_LOCATION = 200

    /**
     * Time of the back press that showed the exit toast; a second press within 5000 ms of it
     * leaves for the home screen.
     */
    private var lastBackPressed: Long = 0
    /**
     * Position of the tab shown now, -1 before the first selection; every reader checks for -1
     * before indexing mFragments.
     */
    private var lastIndex = -1
    /**
     * Tab fragments in the order their tabs were built; position i belongs to menu item
     * menuIndexs[i].
     */
    private var mFragments = mutableListOf<Fragment>()

    /**
     * Tab position to route path without its query string. mutableMapOf keeps insertion order and
     * keys are inserted as 0, 1, 2…, so iteration yields positions in order.
     */
    private var menuIds = mutableMapOf<Int, String>()

    /**
     * Route path to default tab icon; every tab path from the view model must have an entry, since
     * the tab builder reads it with getValue.
     */
    private val menuIcons = mapOf(
        "/module_walk/index" to R.drawable.skin_code_10000_src,
        "/module_guess/index" to R.drawable.skin_code_10001_src,
        "/module_task/index" to R.drawable.skin_code_10002_src,
        //活动
        "/module_task/page" to R.drawable.ic_active,
        "/module_lottery/index" to R.drawable.skin_code_10004_src,
        "/module_charging_game/index" to R.drawable.skin_code_10006_src,
        "/module_mine/index" to R.drawable.skin_code_10005_src,
        "/module_charge_optimization/index" to R.drawable.skin_code_10006_src
    )

    /**
     * The five menu item ids, one per tab position, so at most five tabs can be built.
     */
    private val menuIndexs = listOf(R.id.navigation_0, R.id.navigation_1, R.id.navigation_2, R.id.navigation_3, R.id.navigation_4)

    val TAG = "MainFragment"


    /**
     * Set when the user opens the agreement or the policy from the dialog, so the dismiss that
     * follows skips the wallpaper step; cleared when UserAgreementLiveData asks to show the dialog
     * again.
     */
    private var isEnterDetail = false

    var name: String = ""

    private var cityId: String = ""

    /**
     * One dialog instance reused by every showUserAgreementDialog call, which dismisses it first
     * if it is still added.
     */
    private var userAgreementDialog = UserAgreementDialog.newInstance()

    /**
     * Set by the sticky qid-change event and read once by consumerQIDIsChanged when the first
     * navigation item is selected.
     */
    private var QIDIsChanged = AtomicBoolean(false)

    /**
     * Built each time the tabs are built; the old one is unregistered first, and readers check
     * isInitialized because it is lateinit.
     */
    lateinit var mainSkinnable: Skinnable
    /**
     * Starts an upgrade check and installs upgrade, patch and state listeners whose callbacks all
     * have empty bodies; it is called once, at the end of onFragmentFirstVisible.
     */
    private fun checkBugLy() {
        Beta.checkUpgrade()
        // 设置版本更新回调，如果需要自定义更新对话框，可以实现此监听
        Beta.upgradeListener = UpgradeListener { _, _, _, _ -> }
        // 设置补丁回调，如果需要自定义补丁下载提示，可以实现此监听
        Beta.betaPatchListener = object : BetaPatchListener {
            override fun onPatchReceived(patchFile: String?) {}
            override fun onDownloadReceived(savedLength: Long, totalLength: Long) {}
            override fun onDownloadSuccess(msg: String?) {}
            override fun onDownloadFailure(msg: String?) {}
            override fun onApplySuccess(msg: String?) {}
            override fun onApplyFailure(msg: String?) {}
            override fun onPatchRollback() {}
        }
        // 设置更新状态回调
        Beta.upgradeStateListener = object : UpgradeStateListener {
            override fun onUpgradeFailed(isManual: Boolean) {}
            override fun onUpgradeSuccess(isManual: Boolean) {}
            override fun onUpgradeNoVersion(isManual: Boolean) {}
            override fun onUpgrading(isManual: Boolean) {}
            override fun onDownloadCompleted(isManual: Boolean) {}
        }
    }

    /**
     * Returns whether ACCESS_FINE_LOCATION is granted. When it is not and showPermissionDialog is
     * true, it also asks for it and still returns false; the answer arrives in
     * onRequestPermissionsResult.
     */
    private fun checkLocationPermission(showPermissionDialog: Boolean): Boolean {
        val permission = ContextCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION)
        return if (permission != PackageManager.PERMISSION_GRANTED) {
            if (showPermissionDialog) {
                // 申请一个（或多个）权限，并提供用于回调返回的获取码（用户定义）
                requestPermissions(
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_CODE_LOCATION)
            }
            false
        } else true
    }


    private fun consumerQIDIsChanged(): Boolean {
        // getAndSet clears the flag while reading it, so one qid change yields true once: two
        // selections after one change give true, then false.
        if (QIDIsChanged.getAndSet(false)) {
            return true
        }
        return false
    }


    private fun delayRouterPush(){
        // One second after a resume, on the main thread, the intent's shortcutId is reported and
        // its push URL is routed; the activity check after the delay skips everything if the
        // fragment was detached meanwhile.
        GlobalScope.launch(Dispatchers.Main) {
            delay(1000)
            if(getActivity()!=null) {
                val shortcutId = getActivity()?.intent?.getIntExtra("shortcutId", -1)
                if (shortcutId != -1) {
                    BigDataReportHelper.trackAction("user_action", listOf("shortcut", "shortcut_click", "null", "null", shortcutId.toString()))
                }
                val push = getActivity()?.intent?.getStringExtra("push")
                if (!push.isNullOrEmpty()) {
                    router.pushUrl(push)
                }
                // Handled once: later resumes find neither extra.
                getActivity()?.intent?.removeExtra("shortcutId")
                getActivity()?.intent?.removeExtra("push")
            }
        }
    }

    /**
     * Lookups fall back in order: full district, district without its last character, full city,
     * city without its last character. For example, "朝阳区" is searched as "朝阳" on the second try.
     * An empty district or city finds nothing and the next lookup is tried. An empty map means
     * nothing matched.
     */
    private fun getCityCode(city: String, district: String): Map<String, String> {
        // Returned as is, empty, when all four lookups fail; the caller reads the keys "cityCode"
        // and "cityName" from whichever map comes back.
        val cityMap = mutableMapOf<String, String>()
        // Each tried lookup calls searchCity twice, once for the size check and once for the first
        // result, which is returned unchanged.
        if (CitySearchUtil.getInstance().searchCity(district).size > 0) {
            with(CitySearchUtil.getInstance().searchCity(district)[0]) {
                return this
            }
        } else if (CitySearchUtil.getInstance().searchCity(district.dropLast(1)).size > 0) {
            with(CitySearchUtil.getInstance().searchCity(district.dropLast(1))[0]) {
                return this
            }
        } else if (CitySearchUtil.getInstance().searchCity(city).size > 0) {
            with(CitySearchUtil.getInstance().searchCity(city)[0]) {
                return this
            }
        } else if (CitySearchUtil.getInstance().searchCity(city.dropLast(1)).size > 0) {
            with(CitySearchUtil.getInstance().searchCity(city.dropLast(1))[0]) {
                return this
            }
        }
        return cityMap
    }

    /**
     * Configures a single high-accuracy fix that includes the address, installs the listener and
     * starts the client only when startAfterInit is true; both callers pass true.
     */
    private fun initLocationSetting(startAfterInit: Boolean) {
        //声明AMapLocationClientOption对象
        val mLocationOption = AMapLocationClientOption()
        mLocationOption.run {
            isNeedAddress = true
            locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            interval = 2000 // 设置定位间隔
            isOnceLocation = true
            mLocationClient.setLocationOption(this)
        }
        //声明定位回调监听器
        mLocationClient.setLocationListener(object : AMapLocationListener {
            // errorCode 0 is a successful fix. With an empty map from getCityCode both lookups
            // give null, so the stored text is "null#null" and loadWeather gets an empty name.
            override fun onLocationChanged(amapLocation: AMapLocation) {
                LogUtils.tag("mLocationClient").i("ll:" + amapLocation.longitude + "," + amapLocation.latitude)
                if (amapLocation.errorCode == 0) {
                    val cityMap = getCityCode(amapLocation.city, amapLocation.district)
                    with(getSp(Kue.kue).edit()) {
                        putString("location_info", cityMap["cityCode"] + "#" + cityMap["cityName"])
                        apply()
                    }

                    // Stored as "longitude,latitude" before the event is posted, so observers of
                    // refresh_location_info can read it.
                    Constants.LOCATION_LONLAT = "${amapLocation.longitude},${amapLocation.latitude}"
                    //通知刷新城市名字
                    LiveEventBus.get("refresh_location_info", Boolean::class.java).post(true)
                    MobclickAgent.onEvent(BaseApplication.app, "isLocation", mutableMapOf("flag" to "true"))
                    viewModel.loadWeather(cityMap["cityName"]?:"")
                    WidgetProvider.updateCity(activity!!, isLocationSuccess = true)
                    // Set only on success, so after a failed fix the next resume tries again at
                    // once.
                    locationAble = true
                    locationTime = System.currentTimeMillis()
                } else {
                    MobclickAgent.onEvent(BaseApplication.app, "isLocation", mutableMapOf("flag" to "false"))
                }
            }
        })
        //启动定位
        if (startAfterInit)
            mLocationClient.startLocation()
    }

    private fun isShowDialog(): Boolean {
        // The stored value is a time: while the current time is past it, back shows BackDialog.
        // With nothing stored the default 0 is always passed, so the dialog shows.
        val lastBackPressed = getSp(Kue.kue).getLong("onBackPress_" + Constants.UID, 0L)
        return System.currentTimeMillis() > lastBackPressed
    }

    private fun preLoadFragment(index: Int) {
        // Adds the tab hidden, so it is created before its first selection; a tab already added
        // gets an empty transaction.
        val transaction = childFragmentManager.beginTransaction()
        val fragment = mFragments[index]
        if (!fragment.isAdded) {
            transaction.add(R.id.fl_container, fragment).hide(fragment)
        }
        // Run at once, so that a selection right after it sees the page as added.
        transaction.commitNowAllowingStateLoss()
    }

    private fun setDataAndRefresh(name: String, cityId: String) {
        this@MainFragment.name = name
        this@MainFragment.cityId = cityId
    }

    /**
     * Hides every other added tab, adds the target if needed and shows it, ending page tracking
     * for the old tab and starting it for the new one. Example: going from 0 to 2 hides tab 0,
     * calls pageEnd for tab 0's pageName, adds and shows tab 2, then calls pageStart for it.
     */
    private fun setFragmentPosition(index: Int) {
        if (lastIndex == index) {
            //选择的是当前选项，则不需要更新UI
            return
        }
        // Only the menu items of created tabs are shown, each at its mFragments position; a
        // position past mFragments throws IndexOutOfBoundsException here, which is only logged,
        // and the selection changes nothing.
        try {
            val transaction = childFragmentManager.beginTransaction()
            val fragment = mFragments[index]

            //按道理，第一次lastIndex = -1
            val lastFragment = if (lastIndex >= 0) mFragments[lastIndex] else null

            //重叠的fragment
            mFragments.filter { it != fragment }.filter { it.isAdded }.forEach {
                transaction.hide(it)
            }
            // mFragments[index] was read above, so an out-of-range position throws before
            // lastIndex changes and leaves it as it was.
            lastIndex = index
            with(lastFragment as? TabFragment) {
                this?.pageName?.let { CacheInitializer.tracker.pageEnd(it) }
            }
            // No separate remove before the add: removing a fragment that was never added resets
            // it, and the add then places it in no container.
            if (!fragment.isAdded) {
                transaction.add(R.id.fl_container, fragment)
            }
            transaction.show(fragment)
            // Unlike preLoadFragment this commit is queued, and allowing state loss lets a
            // selection go through after the activity has saved its state.
            transaction.commitAllowingStateLoss()
            with(fragment as? TabFragment) {
                this?.pageName?.let { CacheInitializer.tracker.pageStart(it) }
            }

            // The task tab is refreshed on every selection; its fragment must implement
            // ITaskFragment for the cast.
            if (menuIds[index]?.startsWith("/module_task/index") == true) {
                (fragment as ITaskFragment).refresh()
            }
        } catch (e: IndexOutOfBoundsException) {
            Log.e(TAG, e.toString())
        }
    }


    /**
     * The first call ever (no wallpaper_showed flag) stores the flag and then sets the wallpaper
     * when no wallpaper service name is known or it is not running; later calls only report that
     * same state. The flag is written before the attempt, so the setting is tried once.
     */
    private fun setWallPaper() {
        if (activity != null) {
            val info = WallpaperHelper.getWallpaperServiceName(activity!!)
            LogUtils.tag("WallPaperTag").d(" wallpaperservicename = $info")

            if (!getSp(Kue.kue).getBoolean("wallpaper_showed",false)) {
                with(getSp(Kue.kue).edit()) {
                    putBoolean("wallpaper_showed",true)
                    apply()
                }
                if ((info == null || info.isEmpty()) || !WallpaperHelper.isWallpaperRunning(activity!!)) {
                    WallpaperHelper(BaseActivity.context).setWallpaper()
                    LogUtils.tag("WallPaperTag").d("设置壁纸 包名 = " + activity!!.packageName + ",wallpaperservicename = " + info)
                }
            }else{
                if ((info == null || info.isEmpty()) || !WallpaperHelper.isWallpaperRunning(activity!!)){
                    BigDataReportHelper.trackAction("user_action", listOf("wallpaper_app", "wallpaper_app_servicename", "null", "null", info))
                    LogUtils.tag("WallPaperTag").d("数据上报 wallpaperservicename = $info")
                }
            }
        }

    }

    private fun showAd(){
        // Two calls 300 ms apart: the second is ignored. The fetched config arrives through the
        // observer set up in onCreate, which calls showLhAd.
        if (System.currentTimeMillis() - adGap < 500) return
        adGap = System.currentTimeMillis()
        LogUtils.tag(TAG).d("==================show lh ad ")
        viewModel.fetchAfterSplashAdConfig()
    }

    /**
     * Returns true every time, so back is always consumed here. Example: presses at 0 ms and 3000
     * ms leave for home; presses at 0 ms and 6000 ms show the toast twice.
     */
    private fun showBack(): Boolean {
        if (isShowDialog()) {
            showDialog()
            return true
        }
        if (System.currentTimeMillis() - lastBackPressed < 5000) {
            // The home intent after super moves the app to the background instead of finishing
            // this screen.
            super.onBackPressed()
            //模拟用户点击home键退出应用
            val mHomeIntent = Intent(Intent.ACTION_MAIN)
            mHomeIntent.addCategory(Intent.CATEGORY_HOME)
            startActivity(mHomeIntent)
        } else {
            val toast = Toast.makeText(context, "再按一次退出程序", Toast.LENGTH_SHORT)
            toast.setGravity(android.view.Gravity.BOTTOM, 0, 300)
            toast.show()
            lastBackPressed = System.currentTimeMillis()
        }
        return true
    }

    private fun showDialog() {
        // Queues a non-cancelable BackDialog in the "main" pool under tag "back" with priority 1;
        // nothing is queued when fragmentManager is null.
        val fragmentManager = fragmentManager
        val backDialog = fragmentManager?.let {
            BackDialog.newInstance()
        }?.apply { isCancelable = false }
        if (fragmentManager != null && backDialog != null) {
            val dialog = DialogPoolManager.create("main")
            val priorityDialog = DialogPool.PriorityDialog(
                backDialog,
                "back",
                fragmentManager,
                1
            )
            dialog.put(priorityDialog)
        }
    }

    /**
     * Types 1 and 2 request an ad for sspName and load a successful one into main_pager; type 3
     * shows the custom-rendered dialog if AdConfigManager has valid scripts for sspName; any other
     * type does nothing. onCreate maps 1 to "in_lh_video", 3 to "in_lh_dialog" and everything else
     * to "in_lh_chaping".
     */
    private fun showLhAd(sspName: String, adType: Int) {
        if (adType == 1 || adType == 2) {
            val adRequest  = AdViewFactory.requestAd(sspName)
            // The observer is bound to this fragment's lifecycle, and each call adds a new one to
            // the returned LiveData.
            adRequest?.observe(this, object : Observer<AdInfo?> {
                override fun onChanged(info: AdInfo?) {
                    if (info != null && info.success) {
                        // The old ad is destroyed before the new one is loaded into the same
                        // container.
                        adView?.destroy()
                        adView = AdPoolFactory.loadAd(info, requireView().findViewById<FrameLayout>(R.id.main_pager))
                        adView?.onNoAD { }
                        adView?.onAdClose { }
                    }
                }
            })
        } else if (adType == 3) {
            val onlyCustomerLh = OnlyCustomerRenderDialog.newInstance()
            if (!AdConfigManager.hasValidScripts(sspName)){
                return
            }
            if (onlyCustomerLh.isAdded) {
                onlyCustomerLh.dismissAllowingStateLoss()
            }

             onlyCustomerLh.setSspName(sspName)
             onlyCustomerLh.setCloseCallback{
                 LogUtils.tag(TAG).d("=======dialog close callback ")
                 if (onlyCustomerLh.isAdded) {
                     onlyCustomerLh.dismissAllowingStateLoss()
                 }
             }
            // Not cancelable, so only the close callback dismisses it.
            onlyCustomerLh.setCancelable(false)
            val fragmentManager = fragmentManager
            fragmentManager?.let {onlyCustomerLh.show(it, "onlyCustomerLh") }
        }
    }

    private fun showUserAgreementDialog() {
        // The flag is not written in this method; while it is false, each call rebuilds the
        // callbacks and queues the dialog again.
        val isShowedUserAgreement = getSp(Kue.kue).getBoolean("isShowedUserAgreement", false)
        if (isShowedUserAgreement) {
            return
        }
        try {
            if (userAgreementDialog.isAdded) {
                userAgreementDialog.dismissAllowingStateLoss()
            }

            // Opening either document sets isEnterDetail before the dismiss, so the dismiss
            // callback skips the wallpaper step.
            userAgreementDialog.setUserAgreementCallback {
                isEnterDetail = true
                userAgreementDialog.dismissAllowingStateLoss()
                router.push("/module_mine/index/secrets", mapOf("url" to H5.USER_AGREEMENT))

            }
            userAgreementDialog.setPrivacyPolicyCallback {
                isEnterDetail = true
                userAgreementDialog.dismissAllowingStateLoss()
                router.push("/module_mine/index/secrets", mapOf("url" to H5.PRIVACE_POLICY))
            }
            userAgreementDialog.setDismissCallback {
                if (!isEnterDetail) {
                    //没有选择详细协议，需要设置壁纸
                    setWallPaper()
                    LogUtils.tag("MainFragment").i("dialog sort : 用户协议弹窗消失，设置壁纸")
                }
            }
            val fragmentManager = fragmentManager
            if (fragmentManager != null) {
                // Uses the default priority of PriorityDialog, unlike the back dialog's explicit
                // 1.
                val dialog = DialogPool.PriorityDialog(
                    userAgreementDialog,
                    "shoesAddition", fragmentManager
                )
                // The ad and location permission requests wait until the dialog is actually shown,
                // so they come after it.
                dialog.setDialogShowCallback {
                    LogUtils.tag("MainFragment").i("dialog sort : 用户协议弹窗已展示，请求广告权限，定位权限")
                    AdViewFactory.requestPermission(activity!!)
                    checkLocationPermission(true)
                }
                DialogPoolManager.create("main").put(dialog)
            }
        } catch (e: Throwable) {
            // Any failure while preparing the dialog is only logged; nothing is queued then.
            LogUtils.tag("MainFragment").d(" 用户权限展示 err=${e.javaClass.simpleName} msg=${e.message}")
        }
    }

    private fun startLocation() {
        // 30 * 60 * 1000 = 1,800,000 ms. Example: after a fix at time t, a resume at t + 10 min
        // returns here, and one at t + 31 min locates again.
        val delayTime: Long = 30 * 60 * 1000
        if (locationAble && (System.currentTimeMillis() - locationTime < delayTime)) return //半小时定位一次
        // Without the permission nothing is located; its grant starts the client.
        if (!checkLocationPermission(false)) return
        // A running client is stopped first so the start begins a fresh single fix, with the
        // options and the listener set.
        if (mLocationClient.isStarted) {
            mLocationClient.stopLocation()
        }
        initLocationSetting(true)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onBackPressed(): Boolean {
        // The current tab is the one at lastIndex; a tab with pageName "cj_page" handles back
        // itself and its result is returned, while every other case goes to showBack.
        BigDataReportHelper.trackAction("user_action", listOf("mysterious_box", "back", "null", "null"))
        val currentFragment = if (lastIndex >= 0) mFragments[lastIndex] else null
        return if (currentFragment != null && currentFragment is TabFragment && currentFragment.pageName == "cj_page") {
            //如果当前fragment是cjFragment
            currentFragment.onBackPressed()
        } else {
            showBack()
        }
    }
    /**
     * The first onResume skips tab page tracking; later ones restart the tracking that onPause
     * ended.
     */
    private var isFirstResume = true




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Dispatchers.Main queues this block, so the status-bar setup runs after onCreate returns,
        // and only while an activity is attached.
        GlobalScope.launch(Dispatchers.Main) {
            if (activity != null) {
                ImmersiveModeUtil.quitFullScreen(activity!!)
                ImmersiveModeUtil.setStatusBarTransparent(activity!!)
                ImmersiveModeUtil.setStatusBarDarkMode(activity!!, true)
            }
        }
        LogUtils.tag(TAG).d("========onCreate===" + KueRouter.getCurrentFragment())
        // Each config with is_show == 1 is passed to showLhAd with its ad type; other configs are
        // only logged.
        viewModel.apply {
            getAfterSplashAdConfig().observe(this@MainFragment,  Observer{
                LogUtils.tag(TAG).d("==================afterSplashAdConfigLiveData  observe  ")
                if(it.is_show==1) {
                    LogUtils.tag(TAG)
                        .d("==================afterSplashAdConfigLiveData  observe show===${it.ad_type} ")
                    showLhAd(
                        when (it.ad_type) {
                            1 -> {
                                "in_lh_video"
                            }
                            2 -> {
                                "in_lh_chaping"
                            }
                            3 -> {
                                "in_lh_dialog"
                            }
                            else -> {
                                "in_lh_chaping"
                            }
                        }, it.ad_type
                    )
                }
            })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    /**
     * Destroys the "main" dialog pool that holds the back and agreement dialogs, and destroys the
     * location client for good.
     */
    override fun onDestroy() {
        super.onDestroy()
        DialogPoolManager.destroy("main")
        mLocationClient.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases what depends on the view: the ad, a running location request and the skin
        // registration.
        adView?.destroy()
        mLocationClient.stopLocation()
        if(this::mainSkinnable.isInitialized){
            ZMSkinManager.getInstance().unregister(mainSkinnable)
        }
    }

    /**
     * Runs once when the fragment first becomes visible; the sticky qid observer also catches a
     * change posted before this registration.
     */
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        LogUtils.tag("MainFragment").i("onFragmentFirstVisible=====currentFragment==" + KueRouter.getCurrentFragment())
        LiveEventBus.get("key_myapplication_qid_change", Boolean::class.java).observeSticky(
            this,
            object : Observer<Boolean> {
                override fun onChanged(u: Boolean?) {
                    LogUtils.tag("qidChange").i("MainFragment qid changed  OperateManager.loadConfig()")
                    QIDIsChanged.set(true)
                }

            })


        // With the agreement already shown, the permissions and wallpaper run now; otherwise the
        // dialog's show callback requests the permissions and its dismiss sets the wallpaper.
        val isShowedUserAgreement = getSp(Kue.kue).getBoolean("isShowedUserAgreement", false)
        if (isShowedUserAgreement) {
            AdViewFactory.requestPermission(activity!!)
            checkLocationPermission(true)
            setWallPaper()
            LogUtils.tag("MainFragment").i("dialog sort : 用户协议已展示过，请求广告权限，定位权限，设置壁纸")
        } else {
            LogUtils.tag("MainFragment").i("dialog sort : 用户协议未展示过")
            showUserAgreementDialog()
            // A true value re-shows the agreement dialog with isEnterDetail cleared, so the next
            // dismiss sets the wallpaper.
            UserAgreementLiveData.liveData.observe(this, Observer {
                if (it) {
                    isEnterDetail = false
                    showUserAgreementDialog()
                }
            })
        }

        // Sticky, so a true posted before this registration also triggers showBack once.
        LiveEventBus.get("back_dialog", Boolean::class.java).observeSticky(
            this
        ) { aBoolean ->
            if (aBoolean) {
                showBack()
            }
        }
        if(MyApplication.isMainProcess()) {
            ZMThreadUtils.runDelayInSubThread(3000) { }
        }
        if(activity!=null) {
            BaseActivity.activity.window.decorView.background = ColorDrawable(ContextCompat.getColor(activity!!, R.color.light_white))
            ImmersiveModeUtil.quitFullScreen(activity!!)
            ImmersiveModeUtil.setStatusBarTransparent(activity!!)
            ImmersiveModeUtil.setStatusBarDarkMode(activity!!, true)
        }


        viewModel.getNavTabs().observe(this, Observer {
            val view = requireView()
            val navigation = view.findViewById<BottomNavigationView>(R.id.bottom_navigation)
            val menu = navigation.menu
            // Each tab needs an icon entry in menuIcons (getValue throws NoSuchElementException
            // otherwise), and there can be at most five tabs, one per entry in menuIndexs. The
            // query string is cut off for the lookup: "/module_task/index?a=1" is stored as
            // "/module_task/index", and the params go to getFragment. A tab whose fragment could not
            // be created takes no place, so a menu position, its menuIds key and its mFragments
            // position are one number.
            it?.forEach { navTabEntity ->
                val params = router.getMapByUri(navTabEntity.path)
                val path = navTabEntity.path.split("?")[0]
                val fragment = router.getFragment(path, params)
                if (fragment != null) {
                    menuIds[mFragments.size] = path
                    val itemId = menuIndexs[mFragments.size]
                    menu.findItem(itemId).title = navTabEntity.name
                    menu.findItem(itemId).setIcon(menuIcons.getValue(path))
                    menu.findItem(itemId).isVisible = true
                    mFragments.add(fragment)
                }
            }

            // The skinnable gets only the tabs that received a fragment, matched by their
            // query-free path against menuIds.
            if (this::mainSkinnable.isInitialized) {
                ZMSkinManager.getInstance().unregister(mainSkinnable)
            }
            mainSkinnable = MainMenuSkinnable(requireView().findViewById(R.id.bottom_navigation), it?.filter { tab -> tab.path.split("?")[0] in menuIds.values }, menuIndexs, menuIcons)
            ZMSkinManager.getInstance().register(mainSkinnable)

            //预加载
            menuIds.forEach { (index, path) ->
                if (path.startsWith("/module_task/index") || path.startsWith("/module_lottery/index")) {
                    //第N个fragment
                    LogUtils.d("=========navTabEntity===${index}")
                    preLoadFragment(index)
                }
            }

            // The listener is set after the tabs exist; setting selectedItemId then goes through
            // it and shows tab 0, after which pushGO routes any pending push.
            requireView().findViewById<BottomNavigationView>(R.id.bottom_navigation).setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
            requireView().findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = menuIndexs[0]
            pushGO()
        })


        // A null tint list lets icons keep their own colors; the text color comes from the skin
        // resources.
        requireView().findViewById<BottomNavigationView>(R.id.bottom_navigation).itemIconTintList = null
        requireView().findViewById<BottomNavigationView>(R.id.bottom_navigation).setItemTextColor(ZMSkinManager.getInstance().zMSkinResources?.getColor(
            requireContext(), R.color.skin_main_tab_color))

        //需要刷新share code
        viewModel.refreshShareCode()
        viewModel.getShareQrcode().observe(this, Observer { })
        viewModel.refreshCalendar()
        viewModel.initStep()
        checkBugLy()
    }

    /**
     * Ends main_page tracking; onVisible starts it again.
     */
    override fun onHidden() {
        super.onHidden()
        LogUtils.tag(TAG).d("===========onHidden")
        CacheInitializer.tracker.pageEnd("main_page")

    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Passes this fragment's hidden state on to the current tab; the guard skips it before any
        // selection or when lastIndex is past mFragments.
        if (mFragments.size > lastIndex && lastIndex != -1) {
            mFragments[lastIndex].onHiddenChanged(hidden)
        }
    }

    override fun onPause() {
        super.onPause()
        // Ends tracking for the current tab and main_page; onResume restarts only the tab's, and
        // onVisible restarts main_page.
        val currentFragment = if (lastIndex >= 0) mFragments[lastIndex] else null
        with(currentFragment as? TabFragment) {
            this?.pageName?.let { CacheInitializer.tracker.pageEnd(it) }
        }
        CacheInitializer.tracker.pageEnd("main_page")

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The permission is checked again instead of reading grantResults; once granted, a fix
        // starts at once, without the 30-minute check in startLocation.
        if (requestCode == REQUEST_CODE_LOCATION) {
            if (checkLocationPermission(false)) {
                initLocationSetting(true)
            }
        }
    }


    override fun onResume() {
        // Every resume replays pending intent extras after a delay, restarts tab tracking after
        // the first resume and may ask for a new location fix.
        super.onResume()
        LogUtils.tag(TAG).d("========onResume===" + KueRouter.getCurrentFragment())
        delayRouterPush()
        if(!isFirstResume) {
            val currentFragment = if (lastIndex >= 0) mFragments[lastIndex] else null
            with(currentFragment as? TabFragment) {
                this?.pageName?.let { CacheInitializer.tracker.pageStart(it) }
            }
        }
        isFirstResume = false
        startLocation()

    }

    override fun onStop() {
        super.onStop()
        // The ad does not survive leaving the screen; a later showAd loads a new one.
        adView?.destroy()
    }

    override fun onVisible() {
        super.onVisible()
        CacheInitializer.tracker.pageStart("main_page")
    }

    //抽取的路由跳转方法
    fun pushGO() {
        // Called each time the tabs are built. The coroutine reports a shortcut, brings the main
        // screen forward, routes the push URL through the "/main/service" handler, removes the
        // extra and resets Constants.intentKey and intentValue; after one second it registers an
        // empty sticky "login" observer.
        LogUtils.tag(TAG).d("========enter pushGo")
        GlobalScope.launch(Dispatchers.Main) {
            val shortcutId = activity?.intent?.getIntExtra("shortcutId",-1)
            if(shortcutId==null||shortcutId!=-1) {
                BigDataReportHelper.trackAction(
                    "user_action", listOf(
                        "shortcut",
                        "shortcut_click",
                        "null",
                        "null",
                        shortcutId.toString()
                    )
                )
            }
            val push: String? = activity?.intent?.getStringExtra("push")
            LogUtils.tag("KueRouter").d("main PUSHGO = $push===========${KueRouter.getCurrentFragment()}")
            if (!push.isNullOrEmpty()) {
                // Forward to APP_MAIN first, so the main screen is on top before the push selects
                // a tab.
                if(KueRouter.getCurrentFragment() != this@MainFragment) {
                    router.forward(APP_MAIN)
                }
                val selectItem = KueRouter.service("/main/service") as? OnBottomNavigationSelected
                LogUtils.tag("startTrack").d("=========selectitem==" + (selectItem == null))
                if(selectItem!=null) {
                    pushJumpRouterByUrl(selectItem, push)
                }
                activity?.intent?.removeExtra("push")
                Constants.intentKey = "none"
                Constants.intentValue = ""
            }
            delay(1000)
            LiveEventBus.get("login", Boolean::class.java).observeSticky(this@MainFragment, Observer<Boolean> { })
        }

        // Being sticky, this also replays the most recent PUSHGO intent posted before
        // registration; its "push" is removed once routed, so a replay routes nothing.
        LiveEventBus.get("PUSHGO", Intent::class.java).observeSticky(
            this,
            object : Observer<Intent> {
                // Intents with "from" equal to "commercialization" also trigger showAd, throttled
                // there; unlike the coroutine above, routing here does not forward to APP_MAIN
                // first.
                override fun onChanged(intent: Intent) {
                    LogUtils.tag(TAG).d("=============enter push go observe sticky ===")
                    val shortcutId = intent.getIntExtra("shortcutId", -1)
                    val isFromCommercialization = intent.getStringExtra("from")
                    LogUtils.tag(TAG).d("========isFromCommercialization===$isFromCommercialization")
                    if(isFromCommercialization!=null&&isFromCommercialization == "commercialization"){
                        showAd()
                    }
                    if(shortcutId!=-1) {
                        BigDataReportHelper.trackAction(
                            "user_action",
                            listOf("shortcut", "shortcut_click", "null", "null", shortcutId.toString())
                        )
                    }
                    val push = intent.getStringExtra("push")
                    LogUtils.tag("startTrack").d( "MainFragment observeSticky SP.PUSHGO = $push")
                    if (!push.isNullOrEmpty()) {
                        val selectItem = KueRouter.service("/main/service") as? OnBottomNavigationSelected
                        LogUtils.tag("startTrack").d("=========selectitem==" + (selectItem == null))
                        if (selectItem != null) {
                            pushJumpRouterByUrl(selectItem, push)
                        }
                        intent.removeExtra("push")
                        Constants.intentKey = "none"
                        Constants.intentValue = ""
                    }
                }
            })
    }

    internal fun getBottomNavigationFragment(path: String): Fragment? {
        // Walks menuIds in insertion order, counting i; keys were inserted as 0, 1, 2…, so i is
        // the tab position. Example: {0: "/module_walk/index", 1: "/module_task/index"} with
        // "/module_task/index" returns mFragments[1]. An unknown path, or one with a query string,
        // returns the first tab, and no tabs gives null.
        if (mFragments.isEmpty()) return null
        var fragment = mFragments[0]
        var i = 0
        for ((_, menuPath) in menuIds) {
            if (menuPath == path) {
                fragment = mFragments[i]
                break
            }
            i++
        }
        return fragment
    }

    //返回切换到首页fragment
    internal fun switchFragment(path: String): Fragment? {
        // Same lookup as getBottomNavigationFragment, but a match also brings the main screen
        // forward and sets selectedItemId, whose listener shows the tab; an unknown path returns
        // the first tab without switching.
        if (mFragments.isEmpty()) return null
        var fragment = mFragments[0]
        var i = 0
        for ((_, menuPath) in menuIds) {
            if (menuPath != path) {
                i++
                continue
            } else {
                if (KueRouter.getCurrentFragment() != this@MainFragment) KueRouter.forward(APP_MAIN)
                view?.findViewById<BottomNavigationView>(R.id.bottom_navigation)?.selectedItemId = menuIndexs[i]
                fragment = mFragments[i]
                break
            }
        }

        return fragment
    }

    /**
     * Plays the button sound, then shows the tab at the selected item's position in the menu.
     * Selecting navigation_0 also posts the walk-only refresh, at most once per qid change.
     * Returning true marks the item as selected.
     */
    private val mOnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        RingUtils.startBtnRing()
        val bottomNavigate = requireView().findViewById<BottomNavigationView>(R.id.bottom_navigation)
        val menuSize = bottomNavigate.menu.size()
        for (i in 0 until menuSize) {
            val menuItem = bottomNavigate.menu.getItem(i)
            if (item.itemId == menuItem.itemId) {
                setFragmentPosition(i)
                if (item.itemId == R.id.navigation_0) {
                    //QID值改变时通知刷新
                    if (consumerQIDIsChanged()) {
                        LiveEventBus.get("key_myapplication_qid_change_only_walkfragment", Boolean::class.java).post(true)
                    }

                }
            }
        }
        true
    }

}
