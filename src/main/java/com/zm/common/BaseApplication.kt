/*
 * Publishes the running Application and its package name as static properties, set once in
 * onCreate; both are lateinit, so reading either before onCreate has run throws, and only this
 * class can assign them.
 */
package com.zm.common

import android.app.Application

/**
 * Base of the app's Application: keeps the process-wide application and its id for code that has
 * no Context at hand.
 */
open class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        app = this
        applicationId = packageName
    }

    companion object {
        @JvmStatic
        lateinit var app: Application
            private set

        @JvmStatic
        lateinit var applicationId: String
            private set
    }
}
