/*
 * Stand-in for the maker's device SDK (magicx.device), which is not served anywhere: it registers this
 * device with the backend stand-in (stubs/backend/MainApi.java, /device/register and /device/sync) and
 * keeps the UDI and QID handed out, in its own preferences file. Callbacks run on the main thread.
 */
package magicx.device

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import com.zm.common.BaseApplication
import com.zm.common.Kue.Companion.kue
import configs.get
import configs.getErrorCode
import configs.getHttp
import configs.getMessage
import java.util.UUID

object DeviceRepository {

    interface DeviceCall {
        fun onUDIReceive()
    }

    interface QIDCall {
        fun onQIDUpdate(setQid: Boolean, data: MutableMap<String, String>)
    }

    private val prefs: SharedPreferences
        get() = BaseApplication.app.getSharedPreferences("magicx_device", Context.MODE_PRIVATE)
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /** "" until the device is registered. */
    val udi: String
        get() = prefs.getString("udi", "") ?: ""

    /** The SDK's launch report; nothing in this stand-in consumes it. */
    fun startApp() {}

    fun createUDI(call: DeviceCall) {
        kue.getHttp().post {
            url = "/device/register"
            params = mapOf("device_id" to deviceId())
            then {
                if (it.getErrorCode() == 0) {
                    val device = it.get(Map::class.java)
                    prefs.edit().putString("udi", device?.get("udi") as? String).putString("qid", device?.get("qid") as? String).apply()
                }
                mainHandler.post { call.onUDIReceive() }
            }
        }
    }

    /** Reports whether the server's QID for this device differs from the one kept here. */
    fun syncDevice(call: QIDCall) {
        kue.getHttp().post {
            url = "/device/sync"
            then {
                val data = mutableMapOf("udi" to udi)
                var changed = false
                if (it.getErrorCode() == 0) {
                    val qid = it.get(Map::class.java)?.get("qid") as? String ?: ""
                    changed = qid != prefs.getString("qid", "")
                    prefs.edit().putString("qid", qid).apply()
                    data["qid"] = qid
                } else {
                    data["reason"] = it.getMessage().ifEmpty { "no answer" }
                }
                mainHandler.post { call.onQIDUpdate(changed, data) }
            }
        }
    }

    private fun deviceId(): String {
        Settings.Secure.getString(BaseApplication.app.contentResolver, Settings.Secure.ANDROID_ID)?.let { return it }
        return prefs.getString("device_id", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("device_id", it).apply()
        }
    }
}
