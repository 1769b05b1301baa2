/*
 * Holds process-wide settings as top-level objects. In Constants, UID and the review state go to
 * the shared preferences file on every access and survive restarts. UDI is read from
 * DeviceRepository each time. Every other var lives only in memory and resets when the process
 * starts. TokenHelper keeps the token in that same file through SP_NAME.
 */
package configs

import android.content.Context
import com.zm.common.Kue
import magicx.device.DeviceRepository

/** The route of the main page: "/app/index", or the review build's page in review state. */
var APP_MAIN = "/app/index"

object Constants {
    /**
     * These are keys in the shared file; changing them loses the values already stored.
     */
    private const val KEY_UID = "uid"
    private const val KEY_REVIEW_STATE = "review_state"

    /** The device id the device registration gave; "" until then. */
    val UDI: String
        get() = DeviceRepository.udi

    /** The signed-in (or temporary) user's id, persisted; "" when there is none. */
    var UID: String
        get() = getSp(Kue.kue).getString(KEY_UID, "") ?: ""
        set(value) = getSp(Kue.kue).edit().putString(KEY_UID, value).apply()

    /** Build of the "yunkong" channel. */
    var FLAVOR_IS_YUNKONG = false

    /** Review state, persisted by [saveReviewState]. */
    var DYNAMIC_REVIEW_STATE: Boolean
        get() = getSp(Kue.kue).getBoolean(KEY_REVIEW_STATE, false)
        set(value) = saveReviewState(value)

    /**
     * apply updates the in-memory preferences at once and writes the file later, so
     * DYNAMIC_REVIEW_STATE reads the new value right away.
     */
    fun saveReviewState(state: Boolean) {
        getSp(Kue.kue).edit().putBoolean(KEY_REVIEW_STATE, state).apply()
    }

    /** "longitude,latitude" of the last location fix. */
    var LOCATION_LONLAT = ""

    /** What brought the app up ("push" and its url), "none" after it was handled. */
    var intentKey = "none"
    var intentValue = ""

    /** Charge mode: 0 default, 1 fast, 2 sleep. */
    var CHARGE_MODE = 0

    /** Screen brightness saved before a charge mode changed it. */
    var curLight = 0

    /**
     * Starts false in each process; nothing in this object sets it.
     */
    var CHARGE_CONNECTED = false

    /** Battery level in percent. */
    var CUR_POWER = 0
}

/** Pages of the agreements, shipped with the app (the review build opens the same pages, marked as such). */
object H5 {
    const val USER_AGREEMENT = "file:///android_asset/h5/user_agreement.html"
    const val PRIVACE_POLICY = "file:///android_asset/h5/privacy_policy.html"
    const val HW_USER_AGREEMENT = "$USER_AGREEMENT?review=1"
    const val HW_PRIVACE_POLICY = "$PRIVACE_POLICY?review=1"
}

/** SharedPreferences keys. */
object SP {
    const val CUR_COIN = "cur_coin"
    const val CUR_TOTAL_COIN = "cur_total_coin"
}

/** The user's token, kept in the app's SharedPreferences. */
object TokenHelper {
    private const val KEY_TOKEN = "token"

    @JvmStatic
    fun getToken(context: Context): String = sp(context).getString(KEY_TOKEN, "") ?: ""

    @JvmStatic
    fun saveToken(context: Context, token: String) {
        sp(context).edit().putString(KEY_TOKEN, token).apply()
    }

    private fun sp(context: Context) =
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
}
