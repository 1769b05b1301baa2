package com.mx.obrilio.data

/** is_show 1 shows an ad after the splash; ad_type 1 video, 2 interstitial, 3 dialog. */
data class AfterSplashAdConfigData(val is_show: Int, val ad_type: Int)
