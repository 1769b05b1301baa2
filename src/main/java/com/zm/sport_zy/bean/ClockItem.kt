package com.zm.sport_zy.bean

/**
 * One clock-in item: [index] picks its icon and background, [days] is its run of consecutive
 * checked days and [isSelected] whether it is checked today.
 */
data class ClockItem(
    val index: Int,
    val title: String,
    val isSelected: Boolean,
    val days: Int
)
