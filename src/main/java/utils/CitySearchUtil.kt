/*
 * The asset is read once, on the first getInstance call, into a list that every search scans in
 * full. Matching is exact equality against trimmed names, so a query with surrounding spaces finds
 * nothing.
 */
package utils

import com.zm.common.BaseApplication

/**
 * Looks cities and districts up by name in the city list that ships with the app
 * (assets/city_code.csv, one "name,code" line each). Names are kept without their
 * 市/区 suffix, as the weather codes list them.
 */
class CitySearchUtil private constructor(private val cities: List<Pair<String, String>>) {

    /** The entries named exactly [name], in file order, each as "cityCode" and "cityName". */
    fun searchCity(name: String): List<Map<String, String>> =
        cities.filter { it.first == name }.map { mapOf("cityCode" to it.second, "cityName" to it.first) }

    companion object {
        private const val CITY_FILE = "city_code.csv"

        @Volatile
        private var instance: CitySearchUtil? = null

        /**
         * The volatile read skips the lock once the list is built; if reading the asset throws,
         * instance stays null and the next call tries again.
         */
        fun getInstance(): CitySearchUtil = instance ?: synchronized(this) {
            instance ?: CitySearchUtil(readCities()).also { instance = it }
        }

        /**
         * Each line is split on commas and kept only with exactly two fields, so blank lines and
         * lines with extra commas drop out.
         */
        private fun readCities(): List<Pair<String, String>> =
            BaseApplication.app.assets.open(CITY_FILE).bufferedReader().useLines { lines ->
                lines.map { it.split(",") }.filter { it.size == 2 }.map { it[0].trim() to it[1].trim() }.toList()
            }
    }
}
