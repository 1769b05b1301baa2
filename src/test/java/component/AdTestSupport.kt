/*
 * Shared helpers for the ad dialog tests. activity() starts the backend, waits for the ad config,
 * resets the router's click guard and builds a BaseActivity with the app theme. show adds a dialog
 * and runs the main looper. idle advances the main looper's clock so that delayed work runs. texts
 * flattens every visible string under a view for contains checks, and closeAd and videoWindow find
 * the ad close control and the latest video dialog.
 */
package component

import ad.repository.AdConfigManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.zm.common.BaseActivity
import com.zm.common.router.KueRouter
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.Backend
import java.time.Duration

/** A host activity with the backend running and the ad config fetched. */
object AdTestSupport {
    fun activity(): BaseActivity {
        Backend.start()
        // Blocks until AdConfigManager.config returns, so the slot configuration is loaded before
        // any dialog asks for it.
        runBlocking { AdConfigManager.config() }
        // No page opened just before (an earlier test's), so the router's 500 ms click guard lets taps through.
        KueRouter.mLastClickTime = 0
        val controller = Robolectric.buildActivity(BaseActivity::class.java)
        // The theme is set on the activity instance before setup, so it is already in place when
        // the views are inflated.
        controller.get().setTheme(com.mx.obrilio.R.style.AppTheme)
        return controller.setup().get()
    }

    fun <T : DialogFragment> show(activity: BaseActivity, dialog: T): T {
        dialog.show(activity.supportFragmentManager, null)
        idle()
        return dialog
    }

    /**
     * idleFor moves the looper's clock forward by the given seconds and runs every post that falls
     * due; with 0 it only runs what is already due.
     */
    fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * Depth first: a TextView gives its text, a ViewGroup joins its children's texts with spaces,
     * and any other view gives an empty string.
     */
    fun texts(view: View): String = when (view) {
        is TextView -> view.text.toString()
        is ViewGroup -> (0 until view.childCount).joinToString(" ") { texts(view.getChildAt(it)) }
        else -> ""
    }

    /** Taps the close button of the ad placeholder in [frame], which the user must see. */
    fun closeAd(frame: View) {
        val close = frame.findViewById<View>(com.zm.libSettings.R.id.ad_self_render_close)
        assertTrue(close.isShown)
        close.performClick()
        idle()
    }

    /** The window of the last video ad shown. */
    fun videoWindow(): View = ShadowDialog.getLatestDialog().window!!.decorView
}
