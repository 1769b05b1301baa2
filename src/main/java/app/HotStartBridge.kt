/*
 * Declares one hand-over point; a null result means no intent is waiting.
 */
package app

import android.content.Intent

/** Implemented by the host activity: hands over (once) the intent a push or shortcut brought. */
interface HotStartBridge {
    fun consumeIntentTask(): Intent?
}
