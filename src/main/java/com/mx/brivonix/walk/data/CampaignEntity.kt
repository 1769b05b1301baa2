package com.mx.brivonix.walk.data

/**
 * One hot campaign of the walk tab; path is the app page a tap opens.
 */
data class CampaignEntity(
    val title: String = "",
    val path: String = ""
)
