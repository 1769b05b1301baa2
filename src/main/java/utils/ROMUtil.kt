/*
 * Every check goes through isRom, which tests the maker names first and reads the system property
 * only when none matches.
 */
package utils

import android.os.Build
import java.util.Locale

/**
 * Tells the phone maker's ROM apart, by Build's manufacturer and brand or else by the system property
 * only that ROM sets.
 */
object ROMUtil {

    fun isOppo() = isRom("ro.build.version.opporom", "oppo", "oneplus", "realme")

    fun isVivo() = isRom("ro.vivo.os.version", "vivo")

    fun isEmui() = isRom("ro.build.version.emui", "huawei", "honor")

    fun isMiui() = isRom("ro.miui.ui.version.name", "xiaomi", "redmi")

    private fun isRom(property: String, vararg makers: String): Boolean {
        // Makers match as substrings of the lowercased pair: "ABC" and "Def" give "abc def", which
        // matches "def".
        val maker = "${Build.MANUFACTURER} ${Build.BRAND}".lowercase(Locale.ROOT)
        return makers.any { maker.contains(it) } || getProperty(property).isNotEmpty()
    }

    /**
     * SystemProperties is a hidden platform class reached by reflection; any failure or an unset
     * property yields "" and so counts as no match.
     */
    private fun getProperty(name: String): String = try {
        Class.forName("android.os.SystemProperties")
            .getMethod("get", String::class.java)
            .invoke(null, name) as? String ?: ""
    } catch (e: Exception) {
        ""
    }
}
