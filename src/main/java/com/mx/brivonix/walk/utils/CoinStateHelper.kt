/*
 * Keeps the current and total coin counts in shared preferences, and pauses or resumes GIF
 * animations in a view tree. The two counts are read with separate defaults and written together
 * through one editor whose apply() saves them in the background.
 */
package com.mx.brivonix.walk.utils

import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.get
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.zm.common.Kue
import configs.SP
import configs.getSp

object CoinStateHelper {
    fun getCurCoin(): Int {
        return getSp(Kue.kue).getInt(SP.CUR_COIN, 0)
    }

    fun getTotalCoin(): Int {
        // When nothing has been saved, the total reads as 1000 while the current count reads as 0.
        return getSp(Kue.kue).getInt(SP.CUR_TOTAL_COIN, 1000)
    }

    fun saveCoins(curCoin: Int, totalCoin: Int) {
        val editor = getSp(Kue.kue).edit()
        editor.putInt(SP.CUR_COIN, curCoin)
        editor.putInt(SP.CUR_TOTAL_COIN, totalCoin)
        editor.apply()
    }

    fun setGifAnimationEnabled(enabled: Boolean, view: ViewGroup?) {
        // Nested groups are walked depth first, so a GIF at any depth is reached; only ImageViews
        // holding a GifDrawable are touched, and each is started or stopped only when its running
        // state differs.
        if (view == null || view.childCount <= 0) return

        for (i in 0 until view.childCount) {
            val child = view[i]
            if (child is ViewGroup) {
                setGifAnimationEnabled(enabled, child)
            } else if (child is ImageView) {
                val drawable = child.drawable
                if (drawable != null && drawable is GifDrawable) {
                    if (enabled && !drawable.isRunning) {
                        drawable.start()
                        continue
                    }
                    if (!enabled && drawable.isRunning) {
                        drawable.stop()
                    }
                }
            }
        }
    }

    fun isInitialCoinState(curCoin: Int, totalCoin: Int): Boolean {
        return curCoin == 1000 && totalCoin == 0
    }
}
