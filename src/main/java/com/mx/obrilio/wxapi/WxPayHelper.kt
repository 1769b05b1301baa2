/*
 * Gives one lazily created helper whose createApi builds and registers a new WeChat API object
 * each call.
 */
package com.mx.obrilio.wxapi

import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zm.common.BaseApplication
import com.zm.libSettings.AppConfig

/**
 * The app's link to the WeChat SDK.
 */
class WxPayHelper private constructor() {

    /** An API object registered with the app's WeChat app id. */
    fun createApi(): IWXAPI {
        // Each call makes a new object, so each WXEntryActivity instance gets its own.
        val api = WXAPIFactory.createWXAPI(BaseApplication.app, AppConfig.WECHAT_APP_ID, false)
        api.registerApp(AppConfig.WECHAT_APP_ID)
        return api
    }

    companion object {
        val helper by lazy { WxPayHelper() }
    }
}
