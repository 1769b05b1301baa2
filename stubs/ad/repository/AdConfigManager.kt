/*
 * Stand-in for the ad SDK's slot configuration (an outside ad service, not rebuilt here). The config
 * comes from the backend's /ad/config: per slot (ssp name) its scripts (what to show: kind, title,
 * duration, no_fill) and extend values (rate, zx_rate, kb_rate), and whether this device is
 * black-listed. The last config fetched is kept in the app's SharedPreferences for the next start.
 */
package ad.repository

import com.google.gson.Gson
import com.zm.common.Kue
import com.zm.common.util.LogUtils
import configs.get
import configs.getErrorCode
import configs.getHttp
import configs.getSp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.concurrent.thread

class AdScript(val kind: String, val title: String?, val duration: Int, val no_fill: Boolean)

class AdSlot(val scripts: List<AdScript>?, val extend: Map<String, String>?)

class AdConfig(val black: Boolean, val slots: Map<String, AdSlot>?)

object AdConfigManager {
    private const val SP_KEY = "ad_sdk_config"
    private val gson = Gson()

    @Volatile
    private var current: AdConfig? = null

    /** True once a config was fetched in this process. */
    @Volatile
    internal var fetched = false
        private set

    /** Fetches the config again (blocking, on the IO dispatcher). */
    suspend fun config() = withContext(Dispatchers.IO) { fetch() }

    /** Makes sure the slots are known, fetching them in the background when not fetched yet. */
    fun preLoadSSPConfig(sspName: String) {
        if (!fetched) thread(name = "ad-config") { fetch() }
        LogUtils.tag("AdConfigManager").d("preload $sspName")
    }

    fun hasValidScripts(sspName: String): Boolean = !slot(sspName)?.scripts.isNullOrEmpty()

    fun getExtendString(sspName: String, key: String): String? = slot(sspName)?.extend?.get(key)

    fun hasBlackConfig(): Boolean = known()?.black == true

    internal fun slot(sspName: String): AdSlot? = known()?.slots?.get(sspName)

    /** The config fetched last, in this process or an earlier one. */
    private fun known(): AdConfig? {
        current?.let { return it }
        return Kue.kue.getSp().getString(SP_KEY, null)
            ?.let { gson.fromJson(it, AdConfig::class.java) }
            ?.also { current = it }
    }

    /** Blocking fetch; keeps the last good config when the request fails. */
    @Synchronized
    internal fun fetch(): AdConfig? {
        Kue.kue.getHttp().get {
            url = "/ad/config"
            isSynch = true
            then {
                val config = it.get(AdConfig::class.java)
                if (it.getErrorCode() == 0 && config != null) {
                    current = config
                    fetched = true
                    Kue.kue.getSp().edit().putString(SP_KEY, gson.toJson(config)).apply()
                } else {
                    LogUtils.tag("AdConfigManager").d("config failed: ${it.getErrorCode()}")
                }
            }
        }
        return current
    }
}
