package com.mx.brivonix.walk.data

/** A time of day range, both ends "HH:mm:ss". */
data class OperateConfigPeriod(val start: String, val end: String)
