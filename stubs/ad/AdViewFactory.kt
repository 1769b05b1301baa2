/*
 * Stand-in for the ad SDK's request side (an outside ad service, not rebuilt here): an ad request
 * succeeds for a slot the config lists with a script, on a device that is not black-listed.
 */
package ad

import ad.repository.AdConfigManager
import ad.repository.AdInfo
import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlin.concurrent.thread

object AdViewFactory {

    /** Answers at once when the config is known, else after fetching it. */
    fun requestAd(sspName: String): LiveData<AdInfo> {
        val result = MutableLiveData<AdInfo>()
        if (AdConfigManager.fetched) {
            result.value = answer(sspName)
        } else {
            thread(name = "ad-request") {
                AdConfigManager.fetch()
                result.postValue(answer(sspName))
            }
        }
        return result
    }

    /**
     * The placeholder ads need no permission, and the app asks for those its own code needs, so
     * this asks for nothing.
     */
    fun requestPermission(activity: Activity) {
    }

    private fun answer(sspName: String): AdInfo {
        val script = AdConfigManager.slot(sspName)?.scripts?.firstOrNull()
        val success = script != null && !AdConfigManager.hasBlackConfig()
        return AdInfo(sspName, success, script.takeIf { success })
    }
}
