package com.mx.brivonix.share.data

/** The user's invitation code and the page a QR code points to. */
data class NewShareQrcodeEntity(val code: String, val share_url: String)
