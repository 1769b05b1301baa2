package com.zm.sport_zy.bean

import android.graphics.drawable.Drawable

/**
 * An installed app with its name, icon and the power it used.
 */
class AppPowerInfo(val icon: Drawable?, val appName: String, val power: Float)
