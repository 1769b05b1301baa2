/*
 * Holds the main screen's state as LiveData streams, filled either from repository LiveData or
 * from background fetches, and registers the device for push messages. Trigger fields are wrapped
 * in Transformations.switchMap, so setting a trigger makes its mapper object fetch a fresh
 * repository LiveData, which then feeds the exposed stream. The fetch methods run work in
 * coroutines or asynchronous HTTP callbacks and use postValue, which works from any thread. Push
 * registration sets up Getui, then picks one vendor channel by ROM; a vendor that returns a
 * registration id stores it in shared preferences under its own key and then calls
 * MainRepository.uploadCID.
 */
package com.mx.obrilio.viewmodule

import android.text.TextUtils
import androidx.arch.core.util.Function
import androidx.core.content.edit
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.coloros.mcssdk.callback.PushCallback
import com.coloros.mcssdk.mode.SubscribeResult
import com.huawei.agconnect.config.AGConnectServicesConfig
import com.huawei.hms.aaid.HmsInstanceId
import com.igexin.sdk.PushManager
import com.mx.obrilio.data.AfterSplashAdConfigData
import com.mx.obrilio.data.NavTabEntity
import com.mx.obrilio.data.ReviewStateEntity
import com.mx.obrilio.data.ShortCutEntity
import com.mx.obrilio.push.getui.GetuiIntentService
import com.mx.obrilio.push.getui.GetuiPushService
import com.mx.obrilio.repository.MainRepository
import com.mx.brivonix.share.data.NewShareQrcodeEntity
import com.vivo.push.IPushActionListener
import com.vivo.push.PushClient
import com.xiaomi.mipush.sdk.MiPushClient
import com.zm.common.BaseApplication
import com.zm.common.Kue.Companion.kue
import com.zm.common.util.LogUtils
import configs.APP_MAIN
import configs.Constants
import configs.get
import configs.getArray
import configs.getErrorCode
import configs.getHttp
import configs.getSp
import data.AsyTimeEntity
import data.BaseEntity
import data.CalendarEntity
import data.DayHourEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import repository.WeatherRepository
import utils.ROMUtil

class MainViewModel : ViewModel() {

    private val stringLiveData = MutableLiveData<String>()
    private val navTabs = MutableLiveData<List<NavTabEntity>>()

    /**
     * The mappers for tokenTrigger, shareCodeTrigger, calendarTrigger and jgSwitchTrigger never
     * read the value they get; setting any value, even null or the same one, makes switchMap call
     * its mapper again.
     */
    private val tokenTrigger = MutableLiveData<Int>()
    private val shareCodeTrigger = MutableLiveData<Void>()
    private val calendarTrigger = MutableLiveData<Void>()
    private val cityName = MutableLiveData<String>()
    /**
     * Can hold null when the review state lookup returned nothing.
     */
    private val reviewState = MutableLiveData<ReviewStateEntity?>()
    private val jgSwitchTrigger = MutableLiveData<Int>()
    private val dayHour = MutableLiveData<DayHourEntity>()
    private val asyTime = MutableLiveData<AsyTimeEntity>()
    private val shortCuts = MutableLiveData<List<ShortCutEntity>?>()

    //开屏广告是否弹窗配置
    private val afterSplashAdConfig = MutableLiveData<AfterSplashAdConfigData>()

    /**
     * Each new trigger value drops the previously returned repository LiveData and follows the new
     * one; sources are only observed while the resulting LiveData has an active observer.
     */
    private val token = Transformations.switchMap(tokenTrigger, TokenMapper)
    private val shareQrcode = Transformations.switchMap(shareCodeTrigger, ShareCodeMapper)
    private val jgSwitch = Transformations.switchMap(jgSwitchTrigger, JgSwitchMapper)
    private val calendar = Transformations.switchMap(calendarTrigger, CalendarMapper)
    private val weather15 = Transformations.switchMap(cityName, WeatherMapper)

    /**
     * Any non-zero error code posts a fixed fallback config, so observers get a value whenever the
     * response callback runs.
     */
    fun fetchAfterSplashAdConfig() {
        kue.getHttp().get {
            url = "/get_kaiping_dialog"
            isSynch = false
            then {
                when (it.getErrorCode()) {
                    0 -> afterSplashAdConfig.postValue(it.get(AfterSplashAdConfigData::class.java))
                    else -> afterSplashAdConfig.postValue(AfterSplashAdConfigData(2, 0))
                }
            }
        }
    }

    fun getAfterSplashAdConfig() = afterSplashAdConfig

    /**
     * Kept as a field so one callback instance is handed to the OPPO SDK on registration.
     */
    private val pushCallback = OppoPushCallback()

    /**
     * Posts whatever the repository returns, including null, with no error-code check.
     */
    fun fetchAsyTime() {
        GlobalScope.launch {
            val asyTime = MainRepository.getAsyTime()
            getAsyTime().postValue(asyTime)

        }
    }

    /**
     * Only onRegister acts; every other OPPO callback is left empty.
     */
    private class OppoPushCallback : PushCallback {
        override fun onRegister(code: Int, registrationId: String?) {
            // An empty registration id with code 0 asks the SDK for the registration again instead
            // of storing it; a failure code asks nothing more.
            if (!TextUtils.isEmpty(registrationId)) {
                val sp = kue.getSp()
                sp.edit {
                    putString("OPPO_CID", registrationId)
                }
                MainRepository.uploadCID()
            } else if (code == 0) {
                com.coloros.mcssdk.PushManager.getInstance().getRegister()
            }
        }

        override fun onUnRegister(code: Int) {}
        override fun onGetPushStatus(code: Int, status: Int) {}
        override fun onGetNotificationStatus(code: Int, status: Int) {}
        override fun onSetPushTime(code: Int, s: String?) {}
        override fun onGetAliases(code: Int, results: List<SubscribeResult>?) {}
        override fun onSetAliases(code: Int, results: List<SubscribeResult>?) {}
        override fun onUnsetAliases(code: Int, results: List<SubscribeResult>?) {}
        override fun onSetUserAccounts(code: Int, results: List<SubscribeResult>?) {}
        override fun onGetUserAccounts(code: Int, results: List<SubscribeResult>?) {}
        override fun onUnsetUserAccounts(code: Int, results: List<SubscribeResult>?) {}
        override fun onGetTags(code: Int, results: List<SubscribeResult>?) {}
        override fun onSetTags(code: Int, results: List<SubscribeResult>?) {}
        override fun onUnsetTags(code: Int, results: List<SubscribeResult>?) {}
    }

    /**
     * A missing push_open key counts as enabled. Getui is set up first, then at most one vendor
     * channel runs, checked in the order OPPO, vivo, EMUI, MIUI, so the first matching ROM wins.
     */
    private fun registerPush() {
        if (kue.getSp().getBoolean("push_open", true)) {
            PushManager.getInstance()
                .initialize(BaseApplication.app, GetuiPushService::class.java)
            PushManager.getInstance().registerPushIntentService(
                BaseApplication.app,
                GetuiIntentService::class.java
            )
            if (ROMUtil.isOppo()) {
                // On an OPPO device without push support, only Getui is registered.
                if (com.coloros.mcssdk.PushManager.isSupportPush(BaseApplication.app)) {
                    com.coloros.mcssdk.PushManager.getInstance().register(
                        BaseApplication.app,
                        "YOUR_OPPO_APP_KEY",
                        "YOUR_OPPO_APP_SECRET",
                        pushCallback
                    )
                }

            } else if (ROMUtil.isVivo()) {
                // initialize runs once before the support check and again inside it.
                PushClient.getInstance(BaseApplication.app).initialize()
                PushClient.getInstance(BaseApplication.app).apply {
                    try {
                        // checkManifest or the later calls may throw; the exception is only
                        // logged, and push stays off for vivo.
                        if (isSupport) {
                            checkManifest()
                            initialize()
                            turnOnPush(PushStateListener(this))
                        }
                    } catch (e: Exception) {
                        LogUtils.tag("VIVOPush").e(e)
                    }
                }
            } else if (ROMUtil.isEmui()) {
                try {
                    // The app id comes from the AGConnect config; HmsInstanceId.getToken blocks on
                    // the network, so it is reached only through initPush's background coroutine.
                    val appId = AGConnectServicesConfig.fromContext(BaseApplication.app)
                        .getString("client/app_id")
                    val token = HmsInstanceId.getInstance(BaseApplication.app)
                        .getToken(
                            appId, "HCM"
                        )
                    // An empty token stores and uploads nothing.
                    if (!TextUtils.isEmpty(token)) {
                        kue.getSp().edit {
                            putString("HUAWEI_CID", token)
                        }
                        MainRepository.uploadCID()
                        LogUtils.tag("HUAWEIPush").i("get token:$token")
                    }
                } catch (e: Exception) {
                    LogUtils.tag("HUAWEIPush").e("getToken failed, $e")
                }
            } else if (ROMUtil.isMiui()) {
                // The MiPush registration result is not handled here.
                MiPushClient.registerPush(BaseApplication.app, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY")
            }

        }
    }

    fun getAsyTime(): MutableLiveData<AsyTimeEntity> {
        return asyTime
    }

    /**
     * setValue must run on the main thread; the null value still notifies, so CalendarMapper runs.
     */
    fun refreshCalendar() {
        calendarTrigger.value = null
    }

    fun getCalendar(): LiveData<CalendarEntity> {
        return calendar
    }

    fun getWeather15(): LiveData<DayHourEntity?> {
        return weather15
    }

    fun getShareQrcode(): LiveData<NewShareQrcodeEntity> {
        return shareQrcode
    }

    fun getReviewState(): MutableLiveData<ReviewStateEntity?> {
        return reviewState
    }

    fun initStep() {
        MainRepository.initStep()
    }

    /**
     * The -1 is ignored by JgSwitchMapper; setting it just requests the switch again.
     */
    fun resetJgSwitchTrigger() {
        jgSwitchTrigger.value = -1
    }

    fun getJgSwitch() = jgSwitch

    fun getDayHour() = dayHour

    fun getNavTabs(): MutableLiveData<List<NavTabEntity>> {
        return navTabs
    }

    /**
     * A null result posts nothing, so observers keep the previous tab list.
     */
    fun fetchNavTabs() {
        GlobalScope.launch {
            val navTabs = MainRepository.getNavTabs()
            navTabs?.let {
                getNavTabs().postValue(it)
            }
        }
    }

    fun refreshShareCode() {
        shareCodeTrigger.value = null
    }

    /**
     * With state 1, APP_MAIN becomes the review route and true is saved. Any other state, for
     * example 0, selects the distribution route and saves false. A null result leaves APP_MAIN and
     * the saved flag unchanged.
     */
    fun checkReviewState() {
        CoroutineScope(Dispatchers.IO).launch {
            val reviewState = MainRepository.getReviewState()
            if (reviewState != null) {
                if (1 == reviewState.state) {
                    APP_MAIN = "/sport_zy/zy_index"
                    Constants.saveReviewState(true)//true 为审核版本
                } else {
                    APP_MAIN = "/app/index"
                    Constants.saveReviewState(false)//false为分发版本
                }
                LogUtils.tag("reviewState").d(" 审核版本开关-->${reviewState.state}"+" :"+(reviewState.state == 1))

            }
            // Posted even when null, so observers learn that the check finished.
            this@MainViewModel.reviewState.postValue(reviewState)
        }
    }

    fun getShortCuts(): MutableLiveData<List<ShortCutEntity>?> {
        return shortCuts
    }

    /**
     * A non-zero error code posts nothing. The parsed array may be null, which the nullable list
     * type allows.
     */
    fun fetchShortCuts() {
        kue.getHttp().post {
            url = "/uninstall_item/info"
            then {
                if (it.getErrorCode() == 0) {
                    getShortCuts().postValue(it.getArray(ShortCutEntity::class.java))
                }

            }
        }
    }

    /**
     * Must be called on the main thread; the value 1 is ignored by TokenMapper.
     */
    fun refreshToken() {
        tokenTrigger.value = 1
    }

    fun getToken(): LiveData<Boolean?> {
        return token
    }

    /**
     * dayHour is handed to the repository with the city. The city is then set, making
     * WeatherMapper fetch 15-day data for it into weather15. This must run on the main thread.
     */
    fun loadWeather(cityName: String) {
        WeatherRepository.saveWeather(cityName, dayHour)
        this.cityName.value = cityName
    }

    /**
     * The mappers are stateless singletons, so they can be shared by every instance of this view
     * model.
     */
    private object TokenMapper : Function<Int?, LiveData<Boolean>> {
        override fun apply(input: Int?) = MainRepository.getToken()
    }

    private object ShareCodeMapper : Function<Void?, LiveData<NewShareQrcodeEntity>> {
        override fun apply(input: Void?) = MainRepository.newShareCode()
    }

    private object JgSwitchMapper : Function<Int, LiveData<Boolean>> {
        override fun apply(input: Int?): LiveData<Boolean> = MainRepository.getJGSwitch()
    }

    private object CalendarMapper : Function<Void?, LiveData<CalendarEntity>> {
        override fun apply(input: Void?): LiveData<CalendarEntity> {
            return WeatherRepository.fellowCalendar()
        }
    }

    /**
     * Unlike the other mappers, this one uses its input as the city to query.
     */
    private object WeatherMapper : Function<String, LiveData<DayHourEntity>> {
        override fun apply(input: String): LiveData<DayHourEntity> {
            return WeatherRepository.getWeather15Data(input)
        }
    }

    /**
     * Runs registration off the main thread, which the blocking HMS token call needs.
     */
    fun initPush() {
        GlobalScope.launch {
            registerPush()
        }
    }


    /**
     * Runs synchronously on the caller's thread and returns the repository result, which may be
     * null.
     */
    fun postRewardWXInvitation(rwxi: JSONObject): BaseEntity? = MainRepository.postRewardWXInvitation(rwxi)

    /**
     * Only state 0 reads the vivo regId, stores it under VIVO_CID and starts the upload; other
     * states are only logged.
     */
    private class PushStateListener(private val client: PushClient) : IPushActionListener {
        override fun onStateChanged(state: Int) {
            LogUtils.tag("VIVOPush").d("====$state")
            if (state == 0) {
                val regId = client.regId
                kue.getSp().edit {
                    putString("VIVO_CID", regId)
                }
                MainRepository.uploadCID()
            }
        }
    }
}
