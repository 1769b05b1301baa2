/*
 * Logs JPush tag, alias, tag-check and mobile-number results through one formatter. One eager
 * instance is reached through getInstance. Each handler only chooses the label and the value text
 * to log.
 */
package com.mx.obrilio.push.jiguang

import android.content.Context
import cn.jpush.android.api.JPushMessage
import com.zm.common.util.LogUtils

/**
 * Receives the results of JPush's tag, alias, check-tag and mobile-number operations and logs them:
 * what was set on success, the error code otherwise.
 */
class TagAliasOperatorHelper private constructor() {

    companion object {
        private const val TAG = "JPushOperator"
        /**
         * Created with the companion, so getInstance returns the same object every time.
         */
        private val instance = TagAliasOperatorHelper()

        fun getInstance() = instance
    }

    fun handleTagResult(context: Context, jPushMessage: JPushMessage) {
        log("tags", jPushMessage, "${jPushMessage.tags}")
    }

    fun handleCheckTagResult(context: Context, jPushMessage: JPushMessage) {
        log("check tag", jPushMessage, "${jPushMessage.checkTag} bound=${jPushMessage.tagCheckStateResult}")
    }

    fun handleAliasResult(context: Context, jPushMessage: JPushMessage) {
        log("alias", jPushMessage, "${jPushMessage.alias}")
    }

    fun handleMobileNumberResult(context: Context, jPushMessage: JPushMessage) {
        log("mobile number", jPushMessage, "${jPushMessage.mobileNumber}")
    }

    private fun log(operation: String, jPushMessage: JPushMessage, value: String) {
        // Only errorCode 0 logs the value. e.g. a failed alias call with sequence 3 and errorCode
        // 5 logs "alias (sequence 3) failed, errorCode=5".
        if (jPushMessage.errorCode == 0) {
            LogUtils.tag(TAG).i("$operation (sequence ${jPushMessage.sequence}) succeeded: $value")
        } else {
            LogUtils.tag(TAG).e("$operation (sequence ${jPushMessage.sequence}) failed, errorCode=${jPushMessage.errorCode}")
        }
    }
}
