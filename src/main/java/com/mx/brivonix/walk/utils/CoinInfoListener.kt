/*
 * Callbacks that MainPageWrapper uses to push the coin count, hint text, button status and
 * claimable coins.
 */
package com.mx.brivonix.walk.utils

import android.text.SpannableStringBuilder

interface CoinInfoListener {
        fun coinInfo(curCoin: Int)
        fun hintText(text: SpannableStringBuilder)
        fun ivOptionStatus(status: Int)
        fun canGetCoin(curCoin: Int)
    }
