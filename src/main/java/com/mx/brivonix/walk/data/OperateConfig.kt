package com.mx.brivonix.walk.data

/**
 * An operate pop-up as the server configures it. popup_time_type 1 shows it every popup_interval
 * seconds after the last one closed, at most popup_frequency times a day; 2 shows it once in each of
 * popup_period. close_btn 1 gives it a close button.
 */
data class OperateConfig(
    val pop_id: Int,
    val popup_time_type: Int,
    val popup_interval: Int,
    val popup_frequency: Int,
    val popup_period: List<OperateConfigPeriod>?,
    val coin: Int,
    val ad_pos: String?,
    val url: String?,
    val pop_type: Int,
    val pop_style: Int,
    val pic: String?,
    val close_btn: Int?
)
