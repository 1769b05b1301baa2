package data

/**
 * A system notification the backend lists: shown daily from show_start_time to show_end_time
 * ("HH:mm:ss"); a tap opens jump_url.
 */
data class SysNotifyEntity(
    val show_id: Int?,
    val title: String,
    val content: String,
    val jump_url: String,
    val show_start_time: String,
    val show_end_time: String,
    var background_img: String
)
