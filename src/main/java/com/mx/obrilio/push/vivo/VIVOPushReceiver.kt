/*
 * Handles vivo push callbacks. A notification click opens PushJumper when skipContent parses to a
 * JSON object with a "jumpUri" key, and opens MainActivity otherwise, starting it as a new task
 * from the application context. A non-empty token is saved under "VIVO_CID" in the shared
 * preferences from Kue.kue.getSp(), and MainRepository.uploadCID() is called after that.
 */
package com.mx.obrilio.push.vivo

import android.content.Context
import android.content.Intent
import com.mx.obrilio.MainActivity
import com.mx.obrilio.push.PushJumper
import com.mx.obrilio.repository.MainRepository
import com.vivo.push.model.UPSNotificationMessage
import com.vivo.push.sdk.OpenClientPushMessageReceiver
import com.zm.common.BaseApplication
import com.zm.common.Kue
import configs.getSp
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

class VIVOPushReceiver : OpenClientPushMessageReceiver() {
    companion object {
        val TAG = VIVOPushReceiver::class.java.simpleName
    }

    /**
     * 通知点击回调。当通知被点击时回调，可以通过UPSNotificationMessage对象获取消息体。
     *
     * @param context 应用上下文
     * @param msg     通知的内容
     */
    override fun onNotificationMessageClicked(context: Context, msg: UPSNotificationMessage) {
        Timber.tag(TAG).d("通知点击 msgId " + msg.msgId + " ;customContent=" + msg.skipContent)
        // An empty skipContent opens MainActivity, and so does content that is not a JSON object
        // or has no "jumpUri".
        if (msg.skipContent.isEmpty()) {
            val intent = Intent(BaseApplication.app, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            BaseApplication.app.startActivity(intent)
        } else {
            val result = try {
                // A JSONException is replaced by an empty object, so parsing never throws out of
                // this callback; for example, skipContent "abc" becomes {} and takes the else
                // branch.
                JSONObject(msg.skipContent)
            } catch (e: JSONException) {
                JSONObject()
            }
            if (result.has("jumpUri")) {
                PushJumper.startJumpActivity(context, result)
            } else {
                val intent = Intent(BaseApplication.app, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                BaseApplication.app.startActivity(intent)
            }
        }
    }

    /**
     * TOKEN回调。当成功获取到token时回调，在回调中获取token。当token获取失败时，方法中的regId为空。
     *
     * @param context 应用上下文
     * @param regId   token
     */
    override fun onReceiveRegId(context: Context, regId: String) {
        // An empty regId, which the KDoc ties to a failed token fetch, is only logged; the stored
        // value is not changed and no upload happens.
        if (regId.isNotEmpty()) {
            Timber.tag(TAG).d("onReceiveRegId regId = $regId")
            with(Kue.kue.getSp().edit()) {
                putString("VIVO_CID", regId)
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so the new value is already in place when uploadCID() is called.
                apply()
            }
            MainRepository.uploadCID()
        } else {
            Timber.tag(TAG).d("VIVO regId is Empty!")
        }

    }
}
