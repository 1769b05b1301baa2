/*
 * Receives OPPO push messages through the three processMessage overloads for command, ordinary app
 * and pass-through messages. Each overload calls the base implementation first and then logs the
 * message content with Timber under TAG, which is the class's simple name.
 */
package com.mx.obrilio.push.oppo

import android.content.Context
import com.coloros.mcssdk.PushService
import com.coloros.mcssdk.mode.AppMessage
import com.coloros.mcssdk.mode.CommandMessage
import com.coloros.mcssdk.mode.SptDataMessage
import timber.log.Timber

class OPPOPushService : PushService() {
    companion object {
        val TAG = OPPOPushService::class.java.simpleName
    }
    override fun processMessage(context: Context?, commandMessage: CommandMessage) {
        super.processMessage(context, commandMessage)
        Timber.tag(TAG).d("命令消息 ${commandMessage.content.toString()}")
    }

    override fun processMessage(context: Context?, appMessage: AppMessage?) {
        super.processMessage(context, appMessage)
        // The !! makes a null message throw after super has already run.
        Timber.tag(TAG).d("普通应用消息 ${appMessage!!.content.toString()}")

    }

    override fun processMessage(context: Context, sptDataMessage: SptDataMessage?) {
        super.processMessage(context.applicationContext, sptDataMessage)
        Timber.tag(TAG).d("透传消息处理 ${sptDataMessage!!.content.toString()}")
    }
}
