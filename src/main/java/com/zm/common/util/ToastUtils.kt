/*
 * Posting to the main looper lets any thread call toast, and the application context means no
 * activity needs to be alive.
 */
package com.zm.common.util

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.zm.common.BaseApplication

/** Short toasts from any thread (shown on the main thread). */
object ToastUtils {
    private val main = Handler(Looper.getMainLooper())

    @JvmStatic
    fun toast(msg: String) {
        main.post { Toast.makeText(BaseApplication.app, msg, Toast.LENGTH_SHORT).show() }
    }
}
