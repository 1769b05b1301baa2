/*
 * Starts MainActivity with fine-location permission and a fixed last-known GPS location. It checks
 * what the app saves under location_info, the weather it loads and the city widget. Two shadows
 * take part: one answers every Geocoder lookup with one static address, the other records the flag
 * of each isLocation event sent through MobclickAgent. setUp resets both, and startApp waits for
 * the first isLocation event as the sign that a location attempt has finished. The saved value is
 * code#name. The name is the district without its last character, or the city without its last
 * character when the district is empty.
 */
package com.mx.obrilio.location

import android.Manifest
import android.appwidget.AppWidgetManager
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.mx.obrilio.MainActivity
import com.mx.obrilio.R
import com.mx.obrilio.component.MainFragment
import com.mx.obrilio.component.SplashAdFragment
import com.mx.obrilio.component.WidgetProvider
import com.mx.obrilio.viewmodule.MainViewModel
import com.umeng.analytics.MobclickAgent
import com.zm.common.Kue
import com.zm.common.router.KueRouter
import configs.getSp
import java.time.Duration
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import testsupport.Backend

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocationTest.GeocoderAnswer::class, LocationTest.UmengEvents::class])
class LocationTest {

    /** Geocoder's answer. Robolectric's own shadow keeps it per Geocoder, and the location client makes its own. */
    @Implements(Geocoder::class)
    class GeocoderAnswer {
        /**
         * Whatever the coordinates or maxResults, the answer is the static address, or an empty
         * list when it is null.
         */
        @Implementation
        protected fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> = listOfNotNull(address)

        companion object {
            // Shared by every Geocoder instance, so the one the location client builds sees it
            // too. It is reset to null in setUp.
            var address: Address? = null
        }
    }

    /** The isLocation flags the app reports to Umeng. */
    @Implements(MobclickAgent::class)
    class UmengEvents {
        companion object {
            /**
             * Copy-on-write, so the test can read the list while another thread appends to it.
             */
            val isLocation = CopyOnWriteArrayList<String?>()

            @JvmStatic
            @Implementation
            fun onEvent(context: Context, event: String, params: Map<String, String>) {
                // Other events are ignored. A missing flag param adds null.
                if (event == "isLocation") isLocation += params["flag"]
            }
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    private val sp get() = getSp(Kue.kue)
    private val controllers = mutableListOf<ActivityController<MainActivity>>()

    @Before
    fun setUp() {
        Backend.start()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // commit writes synchronously, so the agreement dialog is skipped on the start that
        // follows.
        sp.edit().putBoolean("isShowedUserAgreement", true).commit()
        UmengEvents.isLocation.clear()
        GeocoderAnswer.address = null
    }

    /** The started apps are closed, so that their pages stop listening on the app's event bus. */
    @After
    fun tearDown() = controllers.forEach { it.close() }

    private fun fixIn(district: String) {
        // The coordinates never change, so tests tell fixes apart only by the district the
        // geocoder returns.
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 39.92; longitude = 116.44; time = System.currentTimeMillis() }
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
        GeocoderAnswer.address = Address(Locale.CHINA).apply { locality = "北京市"; subLocality = district }
    }

    /** Starts the app and waits for the main page and, when [located], the first location answer. */
    private fun startApp(located: Boolean = true): ActivityController<MainActivity> {
        // Kept in the list so tearDown closes every activity the test started.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup().also { controllers += it }
        Backend.idleUntil { KueRouter.getCurrentFragment() is SplashAdFragment }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashAdFragment.MAX_SHOW_MS))
        // With located false, only the main page is awaited, since no location answer is expected.
        Backend.idleUntil { KueRouter.getCurrentFragment() is MainFragment && (!located || UmengEvents.isLocation.isNotEmpty()) }
        return controller
    }

    @Test
    fun `a fix in a district of the city file saves its code and name, loads its weather and shows it on the widget`() {
        fixIn("朝阳区")
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val widgetId = widgets.createWidget(WidgetProvider::class.java, R.layout.widget_city)
        val weather = ViewModelProviders.of(startApp().get()).get(MainViewModel::class.java).getDayHour()
        Backend.idleUntil { weather.value != null }
        // The district loses its last character in the saved name, and the same name reaches the
        // weather data and the widget.
        assertEquals("101010300#朝阳", sp.getString("location_info", null))
        assertEquals("朝阳", weather.value!!.city_name)
        assertEquals("朝阳", widgets.getViewFor(widgetId).findViewById<TextView>(R.id.tv_widget_city).text.toString())
    }

    @Test
    fun `an empty district falls back to its city without the last character`() {
        fixIn("")
        startApp()
        assertEquals("101010100#北京", sp.getString("location_info", null))
    }

    @Test
    fun `a permission granted while the app runs locates at the next resume`() {
        // Permission is denied at launch and granted later, so only the next resume can trigger
        // the location attempt.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        fixIn("朝阳区")
        val controller = startApp(located = false)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        controller.pause().resume()
        Backend.idleUntil { UmengEvents.isLocation.isNotEmpty() }
        assertEquals("101010300#朝阳", sp.getString("location_info", null))
    }

    @Test
    fun `no fix leaves the saved city and reports isLocation false`() {
        // No fix is set up, so the location attempt fails, reports "false" and leaves this value
        // in place.
        sp.edit().putString("location_info", "101020100#上海").commit()
        startApp()
        assertEquals(listOf("false"), UmengEvents.isLocation)
        assertEquals("101020100#上海", sp.getString("location_info", null))
    }

    @Test
    fun `a second resume within half an hour does not locate again`() {
        fixIn("朝阳区")
        val controller = startApp()
        // A different district is offered; it must not be picked up within the half hour.
        fixIn("海淀区")
        controller.pause().resume()
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        // One event only, and the first district is still saved.
        assertEquals(listOf("true"), UmengEvents.isLocation)
        assertEquals("101010300#朝阳", sp.getString("location_info", null))
    }
}
