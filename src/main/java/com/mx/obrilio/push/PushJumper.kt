/*
 * Turns a push payload's jumpUri into a launch of MainActivity, storing the value in Constants and
 * passing it as the "push" extra.
 */
package com.mx.obrilio.push

import android.content.Context
import android.content.Intent

import com.mx.obrilio.MainActivity
import com.zm.common.BaseApplication

import configs.Constants

import org.json.JSONException
import org.json.JSONObject

import timber.log.Timber

object PushJumper {
    /**
     * The fully qualified call reaches the top-level function; an unqualified name would resolve
     * to this member and recurse.
     */
    fun startJumpActivity(context: Context, jsonData: JSONObject) = com.mx.obrilio.push.startJumpActivity(context, jsonData)
}

@Throws(JSONException::class)
fun startJumpActivity(context: Context, jsonData: JSONObject) {
    // getString throws JSONException when jumpUri is absent.
    val value = jsonData.getString("jumpUri")
    Timber.tag("jumpUri").d(value)
    Constants.intentKey = "push"
    Constants.intentValue = value
    //打开APP，回到首页
    val intent = Intent(BaseApplication.app, MainActivity::class.java)
    // Needed because context may be a non-Activity, such as a service.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    intent.putExtra("push", value)
    context.startActivity(intent)
}
