/*
 * Hands WeChat's intents to its own IWXAPI, which calls onResp; the activity finishes after each
 * response. Only SendAuth responses act, and others just finish it.
 */
package com.mx.obrilio.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.mx.brivonix.mine.R
import com.mx.brivonix.mine.viewmodel.UserInfoViewModel
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * The activity WeChat answers to. An auth response with a code signs in with that code; a refused
 * or left auth is passed on as an error. Either way the sign-in result reaches the login page.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WxPayHelper.helper.createApi()
        // Started without a WeChat answer: nothing to do.
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        // setIntent first keeps getIntent in step with the answer being handled.
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        if (resp is SendAuth.Resp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // A missing code is passed as an empty string.
                UserInfoViewModel().loginByWeChat(resp.code.orEmpty())
            } else {
                // A null errStr falls back to the login_wx_failed text.
                UserInfoViewModel().loginFailed(resp.errCode, resp.errStr ?: getString(R.string.login_wx_failed))
            }
        }
        finish()
    }
}
