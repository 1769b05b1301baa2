/*
 * Builds MainActivity with only create() and exercises the KueRouter page stack. push hides the
 * current page and adds the new one under its path tag, and an unknown path is ignored. replace
 * removes the top page, forward returns to an existing page and drops every page above it, and
 * back pops until the activity finishes. The second test checks that ActivityUtil's stack and
 * BaseActivity.activity hold the host from create until destroy. idle() drains the main looper so
 * fragment transactions are committed before the assertions.
 */
package com.zm.common

import android.os.Looper
import com.mx.brivonix.walk.component.NewsFragment
import com.mx.obrilio.MainActivity
import com.mx.obrilio.component.SplashFragment
import com.mx.obrilio.manager.ActivityUtil
import com.zm.common.router.KueRouter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The host activity with its router and ActivityUtil; the activity is only created, so pages get no view. */
@RunWith(RobolectricTestRunner::class)
class FrameHostTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun routerNavigatesBetweenPages() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        idle()
        val router = KueRouter.of(activity)
        assertEquals("/app/splash", router.currentLocation)
        val splash = KueRouter.getCurrentFragment() as SplashFragment

        router.push("/module_news/index", mapOf("from" to "test"))
        // Pushing the splash path again creates a second SplashFragment with its own arguments;
        // the first one keeps isHotstartBack false.
        router.push("/app/splash", mapOf("isHotstartBack" to true))
        idle()
        val hotSplash = KueRouter.getCurrentFragment() as SplashFragment
        assertTrue(hotSplash.isHotstartBack)
        assertFalse(splash.isHotstartBack)
        val news = activity.supportFragmentManager.findFragmentByTag("/module_news/index") as NewsFragment
        assertEquals("test", news.requireArguments().getString("from"))
        // The two lower pages stay added but hidden beneath the new top.
        assertTrue(splash.isHidden && news.isHidden)

        router.push("/no/such/page")
        // An unknown path leaves the top page as it was.
        assertSame(hotSplash, KueRouter.getCurrentFragment())

        router.replace("/module_walk/save_battery_page")
        idle()
        assertEquals("/module_walk/save_battery_page", router.currentLocation)
        // replace removed the second splash from the fragment manager rather than hiding it.
        assertFalse(hotSplash.isAdded)

        router.forward("/app/splash")
        idle()
        assertSame(splash, KueRouter.getCurrentFragment())
        assertFalse(splash.isHidden)
        // Forwarding to the first splash drops every page above it, so that splash is the only
        // fragment left.
        assertEquals(1, activity.supportFragmentManager.fragments.size)

        router.forward("/module_charge_optimization/index")
        // back from the page just forwarded to returns to the splash; a back with one page left
        // finishes the activity.
        router.back()
        idle()
        assertEquals("/app/splash", router.currentLocation)
        router.back()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun activityUtilKeepsTheHostWhileItLives() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        val stack = ActivityUtil.instance!!
        assertSame(controller.get(), stack.getTopActivity())
        assertSame(controller.get(), BaseActivity.activity)
        controller.destroy()
        assertFalse(stack.activityStack!!.contains(controller.get()))
        assertSame(null, BaseActivity.activity)
    }
}
