/*
 * Stand-in for the maker's live-wallpaper SDK (com.android.sdk.bkhl), which is not served: it reads the
 * current wallpaper service from WallpaperManager and sets a plain one-colour wallpaper in place of the
 * SDK's own live wallpaper.
 */
package com.android.sdk.bkhl

import android.app.Activity
import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import java.io.IOException

class WallpaperHelper(private val context: Context) {

    fun setWallpaper() {
        val bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(0x26, 0x32, 0x38)) }
        try {
            WallpaperManager.getInstance(context).setBitmap(bitmap)
        } catch (e: IOException) {
            // The wallpaper stays as it was.
        }
    }

    companion object {
        /** The running live wallpaper's service class, or null for a still wallpaper. */
        fun getWallpaperServiceName(activity: Activity): String? =
            WallpaperManager.getInstance(activity).wallpaperInfo?.serviceName

        /** Whether the running live wallpaper belongs to this app. */
        fun isWallpaperRunning(activity: Activity): Boolean =
            WallpaperManager.getInstance(activity).wallpaperInfo?.packageName == activity.packageName
    }
}
