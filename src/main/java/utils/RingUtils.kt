/*
 * Plays the standard key-click effect through the audio service, looked up on the application
 * context at each call.
 */
package utils

import android.content.Context
import android.media.AudioManager
import com.zm.common.BaseApplication

/** The click sound of the bottom tabs. */
object RingUtils {
    fun startBtnRing() {
        (BaseApplication.app.getSystemService(Context.AUDIO_SERVICE) as AudioManager).playSoundEffect(AudioManager.FX_KEY_CLICK)
    }
}
