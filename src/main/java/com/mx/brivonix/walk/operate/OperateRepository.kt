/*
 * Fetches the walk position's operate pop-up config on the IO dispatcher with a synchronous GET.
 */
package com.mx.brivonix.walk.operate

import com.mx.brivonix.walk.data.OperateConfig
import com.zm.common.Kue
import com.zm.common.util.LogUtils
import configs.get
import configs.getErrorCode
import configs.getHttp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object OperateRepository {

    /** The walk tab's operate pop-up, null when there is none or the request failed. */
    suspend fun fetchConfig(): OperateConfig? = withContext(Dispatchers.IO) {
        // config is filled inside then and read once get returns. The error code is only logged,
        // never checked before parsing.
        var config: OperateConfig? = null
        Kue.kue.getHttp().get {
            url = "/operate/config"
            params = mapOf("position" to "walk")
            isSynch = true
            then {
                config = it.get(OperateConfig::class.java)
                LogUtils.tag("OperateRepository").d("config ${it.getErrorCode()}: $config")
            }
        }
        config
    }
}
