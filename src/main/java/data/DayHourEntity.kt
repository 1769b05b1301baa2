/*
 * Field names must match the JSON keys exactly, since Gson maps them by name; renaming a property
 * breaks parsing.
 */
package data

/** A city's weather from the backend: one entry per day from today on, and the coming hours. */
data class DayHourEntity(
    val city_name: String,
    val days: List<Day>,
    val hours: List<Hour>
) {
    data class Day(val date: String, val weather: String, val temp_max: Int, val temp_min: Int)

    data class Hour(val time: String, val weather: String, val temp: Int)
}
