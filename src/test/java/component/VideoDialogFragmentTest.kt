/*
 * Robolectric tests of VideoDialogFragment that open it through AdTestSupport with a URL in its
 * arguments, then act as the loaded page would by calling the JavaScript bridge object the
 * fragment registered on its WebView. Callbacks are recorded as text, so each test compares the
 * exact ordered list of messages. Dismissal is read from isAdded after AdTestSupport.idle().
 */
package component

import android.view.View
import android.webkit.WebView
import androidx.core.os.bundleOf
import com.bravavik.android.R
import com.bravavik.android.view.video.FoxLandActivity
import com.bravavik.android.view.video.VideoDialogFragment
import component.AdTestSupport.show
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VideoDialogFragmentTest {
    private val activity = AdTestSupport.activity()
    /**
     * Each callback is stored as "type:message"; JUnit makes a new instance per test, so the list
     * starts empty in every test.
     */
    private val messages = mutableListOf<String>()

    private fun open(url: String?): VideoDialogFragment = show(activity,
        VideoDialogFragment.newInstance(bundleOf("BUNDLE_KEY_URL" to url)).apply {
            setCallback { type, message -> messages += "$type:$message" }
        })

    /**
     * Robolectric's shadow WebView returns the object added under the name "TAHandler"; calling
     * its methods directly stands in for the page's script.
     */
    private fun bridge(dialog: VideoDialogFragment) = shadowOf(dialog.requireView().findViewById<WebView>(R.id.webView))
        .getJavascriptInterface("TAHandler") as VideoDialogFragment.JsBridge

    @Test
    fun loadsUrlWithUserAgentSuffixAndPageControlsIt() {
        val dialog = open("https://video.example/play")
        val webView = dialog.requireView().findViewById<WebView>(R.id.webView)
        assertEquals("https://video.example/play", shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.userAgentString.endsWith("duiba882"))
        val bridge = bridge(dialog)

        bridge.closeLoadingWebview()
        assertEquals(View.GONE, dialog.requireView().findViewById<View>(R.id.iv_background).visibility)
        bridge.postMsgToWebview1("first")
        // The empty message adds nothing: the expected list below holds only the first one.
        bridge.postMsgToWebview1("")
        assertEquals(listOf("KEY_VIDEO_DIALOG_CALLBACK_MESSAGE_ONE:first"), messages)

        bridge.toLandingPage("https://land.example/")
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(FoxLandActivity::class.java.name, started.component?.className)
        assertEquals("https://land.example/", started.getStringExtra("BUNDLE_KEY_URL"))

        bridge.close()
        AdTestSupport.idle()
        assertFalse(dialog.isAdded)
    }

    @Test
    fun closeWebViewSendsMessageAndDismisses() {
        val dialog = open("https://video.example/play")
        bridge(dialog).closeWebView("done")
        AdTestSupport.idle()
        assertEquals(listOf("KEY_VIDEO_DIALOG_CALLBACK_MESSAGE_TWO:done"), messages)
        assertFalse(dialog.isAdded)
    }

    @Test
    fun emptyUrlDismisses() {
        // No idling happens here, so with an empty URL the fragment is already not added right
        // after show.
        assertFalse(open("").isAdded)
    }
}
