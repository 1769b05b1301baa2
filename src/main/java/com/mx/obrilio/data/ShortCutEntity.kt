package com.mx.obrilio.data

/** A launcher shortcut: higher [sort] first; [target_url] is routed like a push URL. */
data class ShortCutEntity(
    val id: Int,
    val sort: Int,
    val text: String,
    val icon_url: String?,
    val target_url: String?
)
