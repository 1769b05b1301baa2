/*
 * Shows the splash screen and moves startup through a chain of asynchronous steps before routing
 * onward. When first visible it gets or creates a device UDI, then makes sure a user token exists,
 * and each token emission starts the review-state check. The review state in turn triggers the
 * shortcut and nav tab fetches. The arrival of nav tabs ends the splash through jumpNext. All of
 * these steps meet through ViewModel LiveData that jumpFragment observes, so jumpFragment must run
 * before any of the results come in.
 */
package com.mx.obrilio.component

import ad.repository.AdConfigManager
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.HotStartBridge
import app.SysNotifyReceiver
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.android.sdk.realization.ReaSDK
import com.jeremyliao.liveeventbus.LiveEventBus
import com.mx.obrilio.MainActivity
import com.mx.obrilio.R
import com.mx.obrilio.data.ShortCutEntity
import com.mx.obrilio.viewmodule.MainViewModel
import com.umeng.analytics.MobclickAgent
import com.zm.common.BaseActivity
import com.zm.common.BaseApplication
import com.zm.common.BaseFragment
import com.zm.common.router.KueRouter
import com.zm.common.util.AndroidExecutor
import com.zm.common.util.LogUtils
import com.zm.common.util.PreloadWebView
import configs.APP_MAIN
import configs.Constants
import configs.TokenHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import magicx.device.DeviceRepository
import repository.CacheInitializer
import service.IMineService

@Route(path = "/app/splash")
class SplashFragment : BaseFragment() {
    /**
     * Filled in from the route arguments by the generated Autowired syringe; when true, jumpNext
     * pops this fragment instead of replacing it.
     */
    @Autowired
    @JvmField
    var isHotstartBack: Boolean = false
    /**
     * Scoped to this fragment; it owns the review state, token, shortcut and push calls.
     */
    private val viewModel: MainViewModel by lazy {
        ViewModelProviders.of(this).get(MainViewModel::class.java)
    }
    /**
     * Scoped to the host activity, so the nav tabs it holds are shared with the activity's other
     * fragments; activity!! throws if the fragment is detached.
     */
    private val activityViewModel: MainViewModel by lazy {
        ViewModelProviders.of(activity!!).get(MainViewModel::class.java)
    }

    /**
     * Used to hand work back out of the IO coroutine that creates a temporary user in
     * jumpFragment.
     */
    internal val executor by lazy { AndroidExecutor() }
    /**
     * Does nothing below API 25, and uses BaseActivity.activity rather than this fragment's
     * context. Any existing dynamic shortcuts are wiped while the review state is on or when the
     * list is null or empty.
     */
    private fun addDynamicShortcuts(shortcutslist: MutableList<ShortCutEntity>?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            BaseActivity.activity?.run {
                getSystemService(ShortcutManager::class.java)?.let { shortcutManager ->
                    if (Constants.DYNAMIC_REVIEW_STATE || shortcutslist.isNullOrEmpty()) {
                        shortcutManager.removeAllDynamicShortcuts()
                    } else {
                        shortcutslist?.let {
                            realAddShortCut(
                                it,
                                shortcutManager,
                                this
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Skips the fetch when the fragment has no context; the result comes back through
     * activityViewModel.getNavTabs, which jumpFragment observes.
     */
    private fun fetchNavTabs(activity: Context?) {
        if (activity == null) {
            return
        }
        activityViewModel.fetchNavTabs()
    }

    private fun goIndexUrl(url: String): String {
        return if (url.indexOf("goindex=true") > 0) {
            url
        } else {
            url + (if (url.indexOf("?") > 0) "&goindex=true" else "?goindex=true")
        }
    }

    /**
     * Runs once a token is available; the review-state LiveData it updates drives the shortcut and
     * nav tab steps.
     */
    internal fun init() {
        LogUtils.tag("AboutStep").d("init step http request")
        viewModel.checkReviewState()
    }

    private fun initView() {

        // The same description view gets one of two texts, depending on the build flavor.
        if (Constants.FLAVOR_IS_YUNKONG) {
            view?.findViewById<TextView?>(R.id.tv_splash_desc)?.run {
                text = getString(R.string.yunkong_hint_text)
            }
        } else {
            view?.findViewById<TextView?>(R.id.tv_splash_desc)?.run {
                text = getString(R.string.normal_hint_text)
            }
        }
        viewModel.initPush()
        // With a UDI already stored, startup goes straight on; otherwise device registration has
        // to finish first, in the callback below.
        if (Constants.UDI.isNotEmpty()) {
            LogUtils.d("UdiTag 成功获取udi，udi=${Constants.UDI}，接下来执行startapp")
            DeviceRepository.startApp()
            // Moves jumpFragment onto the main dispatcher, since it registers LiveData observers.
            MainScope().launch {
                jumpFragment()
            }
        } else {
            LogUtils.d("UdiTag没获取到udi，udi=${Constants.UDI}，接下来执行regist_device去获取udi")
            DeviceRepository.createUDI(object : DeviceRepository.DeviceCall {
                override fun onUDIReceive() {
                    LogUtils.d("UdiTag udi=${Constants.UDI}，接下来执行startapp")
                    DeviceRepository.startApp()
                    // The callback can fire without a UDI having been produced; in that case only
                    // a toast is shown and no navigation follows.
                    if (Constants.UDI.isNotEmpty()) {
                        MainScope().launch {
                            jumpFragment()
                        }
                    } else {
                        toast("初始化设备信息失败，请稍后再试！")
                    }
                }
            })
        }
    }

    internal fun jumpFragment() {

        LogUtils.d(
            "============================splash jump ==="
                    + System.currentTimeMillis()
        )
        // Has to run before the "/mine/service" lookup in the empty-token branch below.
        KueRouter.init("/mine/service")
        DeviceRepository.syncDevice(object : DeviceRepository.QIDCall {
            override fun onQIDUpdate(setQid: Boolean, data: MutableMap<String, String>) {
                val qid = data["qid"]
                if (!qid.isNullOrEmpty()) {
                    LogUtils.d(
                        "================  qidchange  syncDevice===" + qid +
                                "=====是否改变===" + setQid + "}"
                    )
                    // Only a changed qid is passed on: to the SDK, to a background ad-config
                    // reload and to the bus key listeners.
                    if (setQid) {
                        ReaSDK.reSetQid(qid)

                        GlobalScope.launch {
                            AdConfigManager.config()
                        }
                        LiveEventBus.get("key_myapplication_qid_change", Boolean::class.java)
                            .post(true)
                    }
                }
            }
        })
        // Starts loading the ad config for this slot name early, so it is ready before any splash
        // ad screen opens.
        AdConfigManager.preLoadSSPConfig("in_kaiping2")


        val token = TokenHelper.getToken(BaseApplication.app)
        // Without a token, a temporary user is created on the IO dispatcher, and the executor then
        // runs either init or the failure toast.
        if (token.isEmpty()) {
            GlobalScope.launch(Dispatchers.IO) {
                if ((KueRouter.service("/mine/service") as IMineService).initUserTemp()) {
                    executor.execute { init() }
                } else {
                    executor.execute { toast("初始化用户信息失败，请稍后再试！") }
                }
            }
        } else {
            // The observer is registered before refreshToken, and every token emission calls init
            // again.
            viewModel.getToken().observe(this, Observer {
                init()
            })
            viewModel.refreshToken()
        }
        // APP_MAIN and the shortcuts depend on the review state, so the nav tab fetch waits for it.
        viewModel.getReviewState().observe(this, Observer {
            viewModel.fetchShortCuts()
            fetchNavTabs(context)
        })
        // observeForever keeps this observer active regardless of the fragment lifecycle, and
        // onDestroyView does not remove it.
        viewModel.getShortCuts().observeForever { addDynamicShortcuts(it?.toMutableList()) }
        // Every nav tab emission ends in a jumpNext call, so it is this LiveData that moves the
        // app off the splash screen.
        activityViewModel.getNavTabs().observe(this, Observer {
            it?.forEach {
                LogUtils.tag("navTabData")
                        .i("name=${it.name} path=${it.path}")
                // Only the tab with this exact name gets a preloaded web page: the "url" parameter
                // from its route path, with goindex added.
                if (it.name == "乐乐") {
                    val mapByUrl = router.getMapByUri(it.path)
                    val url = mapByUrl["url"]?.toString() ?: ""
                    if (url.isNotEmpty()) {
                        PreloadWebView.getInstance().preload(goIndexUrl(url))
                    }
                }
            }
            // The notifier's current path decides between the splash ad and the direct route in
            // jumpNext.
            jumpNext(SysNotifyReceiver.notifier.currentPath())
        })
    }

    /**
     * The next screen follows from the hot-start flag, the review state and the path. On a cold
     * start with review off and an empty path it is "/app/splashAd", otherwise APP_MAIN, and in
     * both cases this fragment is replaced. On a hot start the fragment is popped; then either the
     * splash ad is pushed with isHotstartBack=true or the pending intent is posted again.
     */
    private fun jumpNext(path: String) {
        LogUtils.tag("startTrack").i("SplashFragment jumpNext")
        if (isHotstartBack) {
            if (!Constants.DYNAMIC_REVIEW_STATE && path.isEmpty()) {
                router.back()
                router.push("/app/splashAd", mapOf(Pair("isHotstartBack", true)))
                LogUtils.tag("HotStartTag").d("isnot HW_STATE")
            } else {
                router.back()
                postIntentTask()
            }

        } else {
            if (!Constants.DYNAMIC_REVIEW_STATE && path.isEmpty()) {
                router.replace("/app/splashAd")
            } else {
                router.replace(APP_MAIN)
            }
        }
    }

    /**
     * Works only when the host activity implements HotStartBridge; the intent it takes is posted
     * on the "PUSHGO" bus. The log prints true when there was no intent.
     */
    private fun postIntentTask() {
        (activity as? HotStartBridge)?.let {
            val intent = it.consumeIntentTask()
            LogUtils.tag("startTrack").i("SplashFragment postIntentTask intent=" + (intent == null))
            intent?.let {
                LiveEventBus.get("PUSHGO", Intent::class.java).post(it)
            }
        }
    }

    /**
     * Sorts the entries by sort, highest first, and keeps at most min(list size, the per-activity
     * limit) of them, then loads each icon with Glide. createCount counts down once per load, on
     * success or failure, and the collected shortcuts are published when it reaches zero. For
     * example, with 3 entries, a limit of 4 and one failed icon, two successes plus one failure
     * bring the count to 0 and 2 shortcuts are set. runCatching only catches exceptions thrown
     * while the requests are set up, not those thrown inside the callbacks.
     */
    @RequiresApi(Build.VERSION_CODES.N_MR1)
    private fun realAddShortCut(
        sourceData: MutableList<ShortCutEntity>,
        shortcutManager: ShortcutManager,
        context: Context
    ) {
        val maxCount =
            Math.min(sourceData.size, shortcutManager.maxShortcutCountPerActivity)
        var createCount = maxCount
        val dynamicShortCuts = arrayListOf<ShortcutInfo>()
        runCatching {
            sourceData.sortedByDescending {
                it.sort
            }.take(maxCount).forEachIndexed { i, entity ->
                val glide = Glide.with(context).asBitmap().load(entity.icon_url)
                    .listener(object : RequestListener<Bitmap> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Bitmap>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            LogUtils.tag("shortcutManager")
                                .i("Glide onLoadFailed msg=${e?.message} ")
                            // On the failure path, shortcuts are published only if some were
                            // collected, so an all-failure run leaves the existing dynamic
                            // shortcuts alone.
                            createCount--
                            if (createCount == 0) {
                                if (dynamicShortCuts.isNotEmpty()) {
                                    shortcutManager.dynamicShortcuts = dynamicShortCuts
                                }
                            }
                            return false
                        }

                        override fun onResourceReady(
                            resource: Bitmap?,
                            model: Any?,
                            target: Target<Bitmap>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            LogUtils.tag("shortcutManager").i("onResourceReady")
                            return false
                        }
                    })
                glide.into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        createCount--
                        val shortcutInfo =
                            ShortcutInfo.Builder(context, "shortcut${entity.id}")
                                .setLongLabel(entity.text)
                                .setShortLabel(entity.text)
                                .setIcon(Icon.createWithBitmap(resource))
                        val shortcutIntent = Intent(context, MainActivity::class.java)
                        shortcutIntent.action = Intent.ACTION_VIEW
                        shortcutIntent.putExtra("shortcutId", entity.id)
                        // MainActivity receives the entity id and its target_url under these extra
                        // keys.
                        shortcutIntent.putExtra("push", entity.target_url)
                        dynamicShortCuts.add(
                            shortcutInfo.setIntent(
                                shortcutIntent
                            ).build()
                        )
                        LogUtils.tag("shortcutManager")
                            .i(" 设置 shortCut createCount = $createCount")
                        if (createCount == 0) {
                            shortcutManager.dynamicShortcuts = dynamicShortCuts
                        }
                    }
                })
            }
        }.exceptionOrNull()?.run {
            LogUtils.tag("shortcutManager")
                .i("err=${this::class.java.simpleName}" + "--msg=${this.message}")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_splash, container, false)
    }

    /**
     * Removes the lifecycle-bound token and nav tab observers, and closes the startup timing span
     * opened in onFragmentFirstVisible.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.getToken().removeObservers(this)
        activityViewModel.getNavTabs().removeObservers(this)
        CacheInitializer.cache.markEnd("startup_home_page")
    }

    /**
     * The whole startup chain begins here, on first visibility, through initView.
     */
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        initView()
        CacheInitializer.cache.markStart("startup_home_page")
    }

    /**
     * Ends the analytics page span that onResume opens.
     */
    override fun onPause() {
        super.onPause()

        MobclickAgent.onPageEnd("SplashFragment")
    }

    override fun onResume() {
        super.onResume()

        MobclickAgent.onPageStart("SplashFragment")
    }
}
