/*
 * Holds the single, lazily created hub instance; its context reads BaseApplication.app at each
 * call instead of keeping a copy.
 */
package com.zm.common

import android.content.Context

/**
 * The app's service hub: `Kue.kue` is the one instance. Storage (configs.getSp) and HTTP
 * (configs.getHttp) hang off it as extensions.
 */
class Kue private constructor() {

    /** The living application, so that a new Application (as in each test) is followed. */
    val context: Context
        get() = BaseApplication.app

    companion object {
        val kue: Kue by lazy { Kue() }
    }
}
