/*
 * Every call follows one GET pattern: send the request, then post the parsed entity only when
 * getErrorCode is 0. fellowCalendar and getWeather15Data create a fresh LiveData per call, so a
 * caller must observe the one it was handed. saveWeather instead writes into the caller's own
 * holder, so repeated calls update one observer.
 */
package repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zm.common.Kue.Companion.kue
import configs.get
import configs.getErrorCode
import configs.getHttp
import data.CalendarEntity
import data.DayHourEntity

/**
 * Weather and calendar from the backend. Each call fetches anew on OkHttp's threads and posts the
 * answer; a failed request posts nothing, so observers keep what they had.
 */
object WeatherRepository {

    /** Today's weather and the coming hours of [cityName], posted into [out]. */
    fun saveWeather(cityName: String, out: MutableLiveData<DayHourEntity>) {
        fetchWeather(cityName, 1, out)
    }

    fun fellowCalendar(): LiveData<CalendarEntity> {
        val calendar = MutableLiveData<CalendarEntity>()
        kue.getHttp().get {
            url = "/weather/calendar"
            then {
                if (it.getErrorCode() == 0) {
                    // postValue suits a callback off the main thread; it delivers on the main
                    // thread, and a newer post made before delivery replaces the older value.
                    calendar.postValue(it.get(CalendarEntity::class.java))
                }
            }
        }
        return calendar
    }

    /** The next 15 days of [city]. */
    fun getWeather15Data(city: String): LiveData<DayHourEntity> {
        val weather = MutableLiveData<DayHourEntity>()
        fetchWeather(city, 15, weather)
        return weather
    }

    private fun fetchWeather(city: String, days: Int, out: MutableLiveData<DayHourEntity>) {
        kue.getHttp().get {
            url = "/weather/forecast"
            // days selects the span, 1 from saveWeather and 15 from getWeather15Data, over the
            // same endpoint and entity type.
            params = mapOf("city" to city, "days" to days)
            then {
                if (it.getErrorCode() == 0) {
                    out.postValue(it.get(DayHourEntity::class.java))
                }
            }
        }
    }
}
