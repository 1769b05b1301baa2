package data

/** The server's clock (ms) at the time of the request, for syncing time-based features. */
data class AsyTimeEntity(val server_time: Long)
