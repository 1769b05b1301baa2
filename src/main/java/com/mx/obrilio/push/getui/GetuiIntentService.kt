/*
 * Handles Getui SDK callbacks. Transparent message payloads are decoded as UTF-8 text and routed
 * either to MainActivity or to startJumpActivity. A newly issued client id is saved to shared
 * preferences and then uploaded. The remaining callbacks do nothing.
 */
package com.mx.obrilio.push.getui

import android.content.Context
import android.content.Intent

import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage
import com.mx.obrilio.MainActivity
import com.mx.obrilio.push.startJumpActivity
import com.mx.obrilio.repository.MainRepository
import com.zm.common.BaseApplication
import com.zm.common.Kue

import configs.getSp

import org.json.JSONObject

import timber.log.Timber

class GetuiIntentService : GTIntentService() {
    companion object {
        val TAG: String = GetuiIntentService::class.java.simpleName
    }

    override fun onReceiveCommandResult(context: Context?, cmdMessage: GTCmdMessage?) {

    }

    override fun onNotificationMessageArrived(context: Context?, msg: GTNotificationMessage?) {

    }

    override fun onNotificationMessageClicked(context: Context?, msg: GTNotificationMessage?) {

    }

    override fun onReceiveMessageData(context: Context?, msg: GTTransmitMessage?) {
        Timber.tag(TAG).e("onReceiveMessageData -> msgId=${msg?.messageId} taskId=${msg?.taskId}")
        val payload = msg?.payload
        if (payload != null) {
            try {
                val data = String(payload)
                Timber.tag(TAG).i("GET_MSG_DATA:$data")

                handleMessageText(data)
                // An empty payload opens MainActivity; a non-empty one must be JSON, otherwise the
                // JSONObject constructor throws and the catch below only logs it.
                if (data.isEmpty()) {
                    val intent = Intent(BaseApplication.app, MainActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    BaseApplication.app.startActivity(intent)
                } else {
                    val jsonObject = JSONObject(data)
                    // Order matters: a payload holding both taskNotify and jumpUri is ignored,
                    // because taskNotify is checked first. For example, {"jumpUri":"x"} goes to
                    // startJumpActivity, while {"a":1} just opens MainActivity.
                    when {
                        jsonObject.has("taskNotify") -> {
                            // taskNotify 消息不处理
                        }
                        jsonObject.has("jumpUri") -> {
                            // With a null context the jump is skipped without any log.
                            if (context != null) startJumpActivity(context, jsonObject)
                        }
                        else -> {
                            val intent = Intent(BaseApplication.app, MainActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            BaseApplication.app.startActivity(intent)
                        }
                    }
                }
            } catch (e: Exception) {
                Timber.tag(TAG).e(e)
            }
        }
    }

    private fun handleMessageText(msgJsonStr: String) {
    }


    override fun onReceiveClientId(context: Context?, clientId: String?) {
        // Null or empty ids are only logged and never stored or uploaded.
        if (clientId != null && clientId.isNotEmpty()){
            Timber.tag(TAG).d("GET_CLIENTID:$clientId")
            // The cid is written under GETUI_CID before MainRepository.uploadCID runs; apply
            // updates the in-memory preferences at once and writes to disk in the background.
            val editor = getSp(Kue.kue).edit()
            editor.putString("GETUI_CID", clientId)
            editor.apply()

            MainRepository.uploadCID()

            Timber.tag(TAG).d("getui上传cid")
        } else {
            Timber.tag(TAG).e("onReceiveClientId -> clientid = 为空")
        }
    }

    private fun handleClientId(cid: String?) {
    }

    override fun onReceiveOnlineState(context: Context?, online: Boolean) {

    }

    override fun onReceiveServicePid(context: Context?, pid: Int) {

    }

}
