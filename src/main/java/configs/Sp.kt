/*
 * Gives the app's single private preferences file. The extension is renamed for the JVM because
 * both functions would otherwise compile to getSp(Kue).
 */
package configs

import android.content.Context
import android.content.SharedPreferences
import com.zm.common.Kue

/** Name of the app's one SharedPreferences file. */
internal const val SP_NAME = "kue_sp"

fun getSp(kue: Kue): SharedPreferences = kue.context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

@JvmName("getSpOf")
fun Kue.getSp(): SharedPreferences = getSp(this)
