package com.mx.brivonix.walk.data

/**
 * One card of the charge mode picker. mode is 0 (standard), 1 (quick charge) or 2 (sleep).
 */
data class ChargeModeData(
    val title: String,
    val hint: String,
    val iconRes: Int,
    val selected: Boolean,
    val mode: Int
)
