/*
 * Lets tests run the app against the local BackendServer and wait for work that finishes on other
 * threads.
 */
package testsupport

import android.net.Uri
import android.os.Looper
import backend.BackendServer
import com.mx.obrilio.R
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the backend stand-in at the address the app's setting names, and waits for the app's background work. */
object Backend {
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The URL must carry an explicit port; otherwise Uri.getPort gives -1.
        BackendServer.start(Uri.parse(app.getString(R.string.api_base_url)).port)
    }

    /** Runs the main looper until [done] holds (work on other threads included), failing after [timeoutMs]. */
    fun idleUntil(timeoutMs: Long = 30_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // done() is tried before the deadline check, so it always gets at least one try; the
            // default allows about 1 500 rounds of 20 ms sleep.
            check(System.currentTimeMillis() < end) { "condition not reached in $timeoutMs ms" }
            Thread.sleep(20)
        }
    }
}
