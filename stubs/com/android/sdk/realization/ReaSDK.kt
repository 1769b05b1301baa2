/*
 * Stand-in for the maker's monetisation SDK (com.android.sdk.realization), which is not served: it only
 * keeps the QID the app hands it, which the real SDK attaches to its ad requests.
 */
package com.android.sdk.realization

object ReaSDK {
    var qid: String = ""
        private set

    fun reSetQid(qid: String) {
        this.qid = qid
    }
}
