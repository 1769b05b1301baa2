package data

/** Today's calendar page from the backend; festival is "" on a day without one. */
data class CalendarEntity(
    val date: String,
    val week: String,
    val festival: String
)
