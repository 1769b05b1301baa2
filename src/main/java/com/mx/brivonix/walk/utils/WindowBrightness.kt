/*
 * Converts a window's 0..1 screenBrightness float to the 0..255 scale and back.
 */
package com.mx.brivonix.walk.utils

import android.view.Window
import android.view.WindowManager
import kotlin.math.roundToInt

/**
 * Brightness of one window on the 0..255 scale. -1 means the window follows the system setting.
 */
object WindowBrightness {

    fun getBrightness(window: Window): Int {
        val brightness = window.attributes.screenBrightness
        // e.g. 0.5 gives 127.5, which rounds to 128.
        return if (brightness < 0) -1 else (brightness * 255).roundToInt()
    }

    /**
     * 0..255 fixes the window's brightness; a negative value hands it back to the system setting.
     */
    fun setBrightness(window: Window, brightness: Int) {
        val params = window.attributes
        params.screenBrightness = if (brightness < 0) {
            WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
        } else {
            // Values above 255 are capped first, e.g. 300 gives 1.0 and 128 gives about 0.502.
            brightness.coerceAtMost(255) / 255f
        }
        // Assigning the attributes back is what applies the change to the window.
        window.attributes = params
    }
}
