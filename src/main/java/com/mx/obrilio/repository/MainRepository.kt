/*
 * Gathers the main page's server calls on the shared Kue HTTP client, in three styles. Blocking
 * calls fill a local var inside then and return it after a synchronous request. LiveData calls
 * post from then. The rest send and only log. Blocking calls give null for any non-zero code,
 * except postRewardWXInvitation.
 */
package com.mx.obrilio.repository

import android.content.Intent
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.mx.brivonix.share.data.NewShareQrcodeEntity
import com.mx.brivonix.walk.core.TodayStepService
import com.mx.obrilio.data.NavTabEntity
import com.mx.obrilio.data.ReviewStateEntity
import com.zm.common.BaseApplication
import com.zm.common.Kue.Companion.kue
import com.zm.common.util.LogUtils
import configs.TokenHelper
import configs.get
import configs.getArray
import configs.getErrorCode
import configs.getHttp
import configs.getMessage
import configs.getSp
import data.AsyTimeEntity
import data.BaseEntity
import org.json.JSONObject

/** The main page's requests. Members marked "Blocks" wait for the answer: call them off the main thread. */
object MainRepository {

    /** Push channel (as the server names it) to the key its client id is saved under. */
    private val cidKeys = mapOf("getui" to "GETUI_CID", "oppo" to "OPPO_CID", "vivo" to "VIVO_CID", "huawei" to "HUAWEI_CID")

    /** Sends the push client ids saved so far; the server keeps them per device and channel. */
    fun uploadCID() {
        val sp = getSp(kue)
        val cids = mutableMapOf<String, Any>()
        // e.g. with only GETUI_CID and VIVO_CID saved, getui and vivo are sent. With none saved no
        // request is made.
        cidKeys.forEach { (channel, key) ->
            sp.getString(key, null)?.takeIf { it.isNotEmpty() }?.let { cids[channel] = it }
        }
        if (cids.isEmpty()) return
        kue.getHttp().post {
            url = "/push/cid"
            params = cids
            then { LogUtils.tag("uploadCID").d("errorCode=${it.getErrorCode()}") }
        }
    }

    /** Blocks. */
    fun getAsyTime(): AsyTimeEntity? = fetch("/asy_time", emptyMap(), AsyTimeEntity::class.java)

    /** Starts the step counter. */
    fun initStep() {
        // ContextCompat uses startForegroundService where the platform has it, and the platform
        // then expects the service to go to the foreground promptly.
        ContextCompat.startForegroundService(BaseApplication.app, Intent(BaseApplication.app, TodayStepService::class.java))
    }

    /** Blocks; null when the request failed. */
    fun getNavTabs(): List<NavTabEntity>? {
        var tabs: List<NavTabEntity>? = null
        kue.getHttp().get {
            url = "/nav_tabs"
            isSynch = true
            // Only errorCode 0 parses the array; anything else leaves tabs null.
            then { if (it.getErrorCode() == 0) tabs = it.getArray(NavTabEntity::class.java) }
        }
        return tabs
    }

    /** Blocks; null when the request failed. */
    fun getReviewState(): ReviewStateEntity? {
        val app = BaseApplication.app
        // A null versionName sends an empty version.
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: ""
        return fetch("/review_state", mapOf("version" to version), ReviewStateEntity::class.java)
    }

    /** Exchanges the stored token for a new one; emits whether that worked. */
    fun getToken(): LiveData<Boolean> {
        val result = MutableLiveData<Boolean>()
        kue.getHttp().post {
            url = "/user/refresh_token"
            then {
                // Success needs errorCode 0 and a String under token in the answer. The token is
                // saved before the LiveData is posted.
                val token = if (it.getErrorCode() == 0) it.get(Map::class.java)?.get("token") as? String else null
                token?.let { t -> TokenHelper.saveToken(BaseApplication.app, t) }
                result.postValue(token != null)
            }
        }
        return result
    }

    fun newShareCode(): LiveData<NewShareQrcodeEntity> {
        val result = MutableLiveData<NewShareQrcodeEntity>()
        kue.getHttp().get {
            url = "/share/code"
            // A non-zero code posts nothing, so observers get no value rather than null.
            then { if (it.getErrorCode() == 0) result.postValue(it.get(NewShareQrcodeEntity::class.java)) }
        }
        return result
    }

    /** Whether JPush is switched on for this device's brand. */
    fun getJGSwitch(): LiveData<Boolean> {
        val result = MutableLiveData<Boolean>()
        kue.getHttp().get {
            url = "/jg_switch"
            params = mapOf("brand" to Build.MANUFACTURER)
            // Any error code other than 0, or an answer that is not true, posts false.
            then { result.postValue(it.getErrorCode() == 0 && it.get(Boolean::class.java) == true) }
        }
        return result
    }

    /** Blocks; null when there was no answer. */
    fun postRewardWXInvitation(invitation: JSONObject): BaseEntity? {
        var entity: BaseEntity? = null
        kue.getHttp().post {
            url = "/reward/wx_invitation"
            // Each top-level key becomes a param with its value as is, nested objects included.
            params = invitation.keys().asSequence().associateWith { key -> invitation.get(key) }
            isSynch = true
            // Every code but -1 is kept with its message, so a non-zero code still returns an
            // entity.
            then { if (it.getErrorCode() != -1) entity = BaseEntity(it.getErrorCode(), it.getMessage()) }
        }
        return entity
    }

    /**
     * Shared blocking GET: errorCode 0 parses the body as type, and anything else returns null.
     */
    private fun <T> fetch(path: String, query: Map<String, Any>, type: Class<T>): T? {
        var result: T? = null
        kue.getHttp().get {
            url = path
            params = query
            isSynch = true
            then { if (it.getErrorCode() == 0) result = it.get(type) }
        }
        return result
    }
}
