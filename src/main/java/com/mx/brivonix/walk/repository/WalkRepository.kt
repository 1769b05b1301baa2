/*
 * Loads the news and campaign lists through one shared blocking GET helper.
 */
package com.mx.brivonix.walk.repository

import com.mx.brivonix.walk.data.CampaignEntity
import com.mx.brivonix.walk.data.NewsEntity
import com.zm.common.Kue
import configs.getArray
import configs.getErrorCode
import configs.getHttp

/**
 * The walk module's lists from the backend. Each call blocks on its request, so call it off the
 * main thread; null means the request failed.
 */
object WalkRepository {

    fun fetchNews(type: Int, page: Int, channel: String): List<NewsEntity>? {
        // e.g. fetchNews(1, 2, "x") sends type=1, page=2 and channel=x to /news/list.
        return fetchList(
            "/news/list",
            mapOf("type" to type.toString(), "page" to page.toString(), "channel" to channel),
            NewsEntity::class.java
        )
    }

    fun fetchCampaigns(): List<CampaignEntity>? {
        return fetchList("/walk/campaigns", mapOf(), CampaignEntity::class.java)
    }

    /**
     * The array is parsed as type only for errorCode 0. Any other code leaves the result null, so
     * null covers both a failed request and a non-zero answer.
     */
    private fun <T> fetchList(path: String, query: Map<String, String>, type: Class<T>): List<T>? {
        var result: List<T>? = null
        Kue.kue.getHttp().get {
            url = path
            params = query
            isSynch = true
            then {
                if (it.getErrorCode() == 0) {
                    result = it.getArray(type)
                }
            }
        }
        return result
    }
}
