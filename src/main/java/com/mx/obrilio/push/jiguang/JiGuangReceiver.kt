/*
 * Handles JPush SDK callbacks for the app. The four tag, alias, check-tag and mobile-number result
 * callbacks each pass the JPushMessage to the TagAliasOperatorHelper singleton and then call the
 * base implementation. The connection, registration, command, arrival and dismiss callbacks only
 * write to the log. Custom messages are logged and then passed to handleCustomMessage.
 * Notification taps parse notificationExtras as JSON, and button taps on multi-action
 * notifications are sorted by their action extra string.
 */
package com.mx.obrilio.push.jiguang

import android.content.Context
import android.content.Intent
import android.util.Log
import cn.jpush.android.api.CmdMessage
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.mx.obrilio.MainActivity
import com.mx.obrilio.push.PushJumper
import com.zm.common.BaseApplication
import org.json.JSONObject
import timber.log.Timber

/**
 * Receives JPush callbacks. Tag, alias and mobile-number results go to TagAliasOperatorHelper, and
 * notification taps open either PushJumper or MainActivity.
 */
class JiGuangReceiver : JPushMessageReceiver() {
    /**
     * Log tag shared by every android.util.Log call here and by the Timber call in
     * onNotifyMessageOpened.
     */
    private val TAG = "JiGuangReceiver"

    /**
     * 设置手机号回调
     */
    override fun onMobileNumberOperatorResult(context: Context, jPushMessage: JPushMessage) {
        // The helper runs before super, so it sees the result before the base receiver's own
        // handling does.
        TagAliasOperatorHelper.getInstance()
            .handleMobileNumberResult(context, jPushMessage)
        super.onMobileNumberOperatorResult(context, jPushMessage)
    }

    /**
     * 检查tag结果回调
     */
    override fun onCheckTagOperatorResult(context: Context, jPushMessage: JPushMessage) {
        TagAliasOperatorHelper.getInstance()
            .handleCheckTagResult(context, jPushMessage)
        super.onCheckTagOperatorResult(context, jPushMessage)
    }

    /**
     * @param context  Context
     * @param cmdMessage CmdMessage
     */
    override fun onCommandResult(context: Context, cmdMessage: CmdMessage) {
        Log.e(TAG, "[onCommandResult] $cmdMessage")
    }

    /**
     * 连接
     * @param context Context
     * @param connected Boolean
     */
    override fun onConnected(context: Context, connected: Boolean) {
        Log.e(TAG, "[onConnected] $connected")
    }


    /**
     * 接收自定义消息
     * @param context Context
     * @param customMessage CustomMessage
     */
    override fun onMessage(context: Context, customMessage: CustomMessage) {
        Log.e(TAG, "[onMessage] $customMessage")
        handleCustomMessage(context, customMessage)
    }


    /**
     * 设置别名回调
     */
    override fun onAliasOperatorResult(context: Context, jPushMessage: JPushMessage) {
        TagAliasOperatorHelper.getInstance()
            .handleAliasResult(context, jPushMessage)
        super.onAliasOperatorResult(context, jPushMessage)
    }

    /**
     * 设置标签回调
     */
    override fun onTagOperatorResult(context: Context, jPushMessage: JPushMessage) {
        TagAliasOperatorHelper.getInstance()
            .handleTagResult(context, jPushMessage)
        super.onTagOperatorResult(context, jPushMessage)
    }

    /**
     * see {@link cn.jpush.android.api.NotificationMessage}
     * @param context  Context
     * @param message NotificationMessage
     */
    override fun onNotifyMessageArrived(
        context: Context,
        message: NotificationMessage
    ) {
        Log.e(TAG, "[onNotifyMessageArrived] $message")

    }

    /**see {@link cn.jpush.android.api.NotificationMessage}
     * @param context  Context
     * @param message NotificationMessage
     */
    override fun onNotifyMessageDismiss(
        context: Context,
        message: NotificationMessage
    ) {
        Log.e(TAG, "[onNotifyMessageDismiss] $message")
    }

    /**
     * 注册极光回调
     * @param context  Context
     * @param registrationId  极光推送分配给每台设备的Registration Id，唯一标识
     */
    override fun onRegister(context: Context, registrationId: String) {
        Log.e(TAG, "[onRegister] $registrationId")
    }

    override fun onMultiActionClicked(context: Context, intent: Intent) {
        Log.e(TAG, "[onMultiActionClicked] 用户点击了通知栏按钮")
        // The !! assertion means an intent without extras throws NullPointerException here instead
        // of reaching the null check below; the key is read exactly as spelled.
        val nActionExtra = intent.extras!!.getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA")
        // 开发者根据不同 Action 携带的 extra 字段来分配不同的动作。

        if (nActionExtra == null) {
            Log.d(TAG, "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null")
            return
        }
        // Each of the three known values only logs its own message; any other non-null value
        // reaches the final else.
        if (nActionExtra == "my_extra1") {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮一")


        } else if (nActionExtra == "my_extra2") {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮二")

        } else if (nActionExtra == "my_extra3") {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮三")

        } else {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮未定义")
        }
    }

    override fun onNotificationSettingsCheck(context: Context, isOn: Boolean, source: Int) {
        // The base implementation runs first, and the state is logged afterwards.
        super.onNotificationSettingsCheck(context, isOn, source)
        Log.e(TAG, "[onNotificationSettingsCheck] isOn:$isOn,source:$source")
    }

    /**
     * 通知被点击了
     */
    override fun onNotifyMessageOpened(
        context: Context,
        message: NotificationMessage
    ) {
        Log.e(TAG, "[onNotifyMessageOpened] $message")
        // The extras arrive as a string that is treated as JSON text below; null and empty both
        // mean there is no routing data.
        val notificationExtras = message.notificationExtras
        // The try covers parsing and both activity starts, so any exception is printed and logged
        // and no screen opens. For example, extras {"jumpUri":"x"} go to PushJumper, {"a":1} opens
        // MainActivity, and non-JSON text throws JSONException and opens nothing.
        try {
            if (notificationExtras == null || notificationExtras.isEmpty()) {
                // The intent starts from the application context, which is not an Activity, so
                // FLAG_ACTIVITY_NEW_TASK is needed for startActivity to succeed.
                val intent = Intent(BaseApplication.app, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                BaseApplication.app.startActivity(intent)
            } else {
                val result = JSONObject(notificationExtras)
                if (result.has("jumpUri")) {
                    // The whole parsed object goes to PushJumper, together with the receiver's
                    // context rather than the application context used for MainActivity.
                    PushJumper.startJumpActivity(context, result)
                } else {
                    val intent = Intent(BaseApplication.app, MainActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    BaseApplication.app.startActivity(intent)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.tag(TAG).e(e)
        }
    }


    /**
     * 处理自定义消息
     * @param context Context
     * @param customMessage CustomMessage
     */
    private fun handleCustomMessage(
        context: Context,
        customMessage: CustomMessage
    ) {
    }
}
