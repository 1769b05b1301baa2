package com.mx.brivonix.walk.data

/**
 * One news item of a channel; url is the article page.
 */
data class NewsEntity(
    val id: Int = 0,
    val type: Int = 0,
    val title: String = "",
    val source: String = "",
    val url: String = ""
)
