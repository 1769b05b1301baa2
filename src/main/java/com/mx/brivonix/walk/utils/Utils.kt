/*
 * Holds one application Context for the walk helpers, set through init.
 */
package com.mx.brivonix.walk.utils

import android.annotation.SuppressLint
import android.content.Context

/**
 * Keeps the application context for the walk pages' helpers. A null context keeps the one
 * already held.
 */
@SuppressLint("StaticFieldLeak")
object Utils {
    var app: Context? = null
        private set

    fun init(context: Context?) {
        // Keeping applicationContext, not the given context, holds no activity through this
        // object.
        context?.let { app = it.applicationContext }
    }
}
