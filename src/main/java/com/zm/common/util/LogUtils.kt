/*
 * tag returns a Timber tree whose tag applies to the next log call only; d logs with no explicit
 * tag.
 */
package com.zm.common.util

import timber.log.Timber

/** The app's log, over Timber (planted by the application). */
object LogUtils {

    fun tag(tag: String): Timber.Tree = Timber.tag(tag)

    fun d(msg: String) {
        Timber.d(msg)
    }
}
