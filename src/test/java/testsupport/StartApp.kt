/*
 * Runs the whole app start under Robolectric against the local backend and prints the route and
 * the visible texts at three points: the first routed fragment, the splash or main page, and the
 * main page once a child tab shows. The backend and the battery broadcast come first, so both are
 * in place before MainActivity is set up.
 */
package testsupport

import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.mx.obrilio.MainActivity
import com.mx.obrilio.component.MainFragment
import com.mx.obrilio.component.SplashAdFragment
import com.zm.common.router.KueRouter
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The README's start command: launches the app in Robolectric, from the splash to the main page, and prints what shows. */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    /**
     * Depth-first walk that collects the non-blank texts of visible TextViews, including buttons
     * because they are TextViews; a view that isn't visible drops its whole subtree.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun show(activity: MainActivity) {
        println("route: ${KueRouter.of(activity).currentLocation}")
        println("on screen: ${texts(activity.window.decorView)}")
    }

    @Test
    fun start() {
        Backend.start()
        // The device's battery, as the system's sticky broadcast gives it.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 76).putExtra(BatteryManager.EXTRA_SCALE, 100))
        // setup() takes the activity through create, start and resume.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Backend.idleUntil { KueRouter.getCurrentFragment() != null }
        show(activity)
        // Either fragment ends the wait, whichever one the app routes to.
        Backend.idleUntil { KueRouter.getCurrentFragment() is SplashAdFragment || KueRouter.getCurrentFragment() is MainFragment }
        show(activity)
        // Advances the paused main looper's clock by the splash's longest show time and runs what
        // was posted for that span, without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashAdFragment.MAX_SHOW_MS))
        // The main page shows its first tab once the served tab list has arrived.
        Backend.idleUntil {
            (KueRouter.getCurrentFragment() as? MainFragment)?.childFragmentManager?.fragments
                ?.any { it.isAdded && !it.isHidden && it.view != null } == true
        }
        // One more pass runs the main-thread work queued when the tab appeared, before printing.
        shadowOf(Looper.getMainLooper()).idle()
        show(activity)
    }
}
