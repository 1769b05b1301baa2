/*
 * Stand-in for the ad SDK's rendering side (an outside ad service, not rebuilt here): instead of a
 * real ad it puts a plain placeholder into the container (see AdView).
 */
package ad

import ad.repository.AdInfo
import android.view.ViewGroup

object AdPoolFactory {

    /** The ad view for a successful request, or null when there is nothing to show. */
    fun loadAd(info: AdInfo, container: ViewGroup): AdView? {
        val script = info.script ?: return null
        if (!info.success) return null
        return AdView(info.sspName, script, container)
    }
}
