/*
 * Posts /task/ad_click with no parameters. On error code 0, it asks CoinInfoLiveData to reload.
 * The code is logged under tag GameViewModel either way.
 */
package com.mx.brivonix.task.viewmodel

import androidx.lifecycle.ViewModel
import com.zm.common.Kue
import com.zm.common.util.LogUtils
import configs.getErrorCode
import configs.getHttp
import livedata.CoinInfoLiveData

/** The task tab's games and ads. */
class GameViewModel : ViewModel() {

    /** Reports a click on a task's ad; the server may pay coins for it, so the coins are loaded again. */
    fun onAdClick() {
        Kue.kue.getHttp().post {
            url = "/task/ad_click"
            then {
                LogUtils.tag("GameViewModel").d("ad click reported: ${it.getErrorCode()}")
                if (it.getErrorCode() == 0) CoinInfoLiveData.refresh()
            }
        }
    }
}
