/*
 * Changes window and system-UI flags on an activity's window: leaving full screen, laying content
 * under a transparent status bar, and choosing dark or light status bar icons. Each call reads the
 * current systemUiVisibility and only ORs in or masks out its own bits, so flags set by the other
 * calls are kept.
 */
package com.zm.common

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

/** Status bar and full-screen switches for the host activity's window. */
@Suppress("DEPRECATION")
object ImmersiveModeUtil {

    @JvmStatic
    fun quitFullScreen(activity: Activity) {
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /** Draws the content behind a transparent status bar. */
    @JvmStatic
    fun setStatusBarTransparent(activity: Activity) {
        val window = activity.window
        // A translucent status bar must be off and the window must draw the system bar
        // backgrounds, or the transparent statusBarColor has no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        // LAYOUT_FULLSCREEN lets content extend under the status bar; LAYOUT_STABLE keeps the
        // insets fixed when the bars show or hide.
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    /** Dark mode means dark status bar icons, for a light background. */
    @JvmStatic
    fun setStatusBarDarkMode(activity: Activity, dark: Boolean) {
        // The light status bar flag exists only from API 23; older devices keep their icons
        // unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        val decor = activity.window.decorView
        decor.systemUiVisibility = if (dark) {
            decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            // The inverted mask clears only the light-bar bit and keeps every other visibility
            // bit.
            decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }
}
