/*
 * Navigates between fragment pages kept in a list that mirrors their order in one container. push
 * hides the top page and adds a new one, replace removes the top page before adding, and back and
 * forward remove pages from the top and show the page left underneath. Pages are created by
 * reflection from the class that RouteTable maps to a path, with the parameters copied into a
 * Bundle. The companion keeps the most recently built router as current, and caches one instance
 * per service class.
 */
package com.zm.common.router

import android.net.Uri
import android.os.Bundle
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.facade.template.IProvider
import com.zm.common.BaseApplication
import com.zm.common.util.LogUtils

/**
 * The app's page router. Pages are fragments stacked in one container of the host activity; the
 * top one is shown, the ones below are hidden. Pages and services are found by the `path` of their
 * `@Route` annotation (see [RouteTable]).
 */
class KueRouter(private val activity: FragmentActivity, @IdRes private val containerId: Int) {

    /**
     * Pairs a page with the path it was opened under, so forward and currentLocation can match by
     * path.
     */
    private class Entry(val path: String, val fragment: Fragment)

    /**
     * Bottom page first, top page last. It must stay in step with the container, because back and
     * forward remove only the fragments it lists.
     */
    private val stack = ArrayList<Entry>()

    /** The path of the page on top, null before the first page. */
    val currentLocation: String?
        get() = stack.lastOrNull()?.path

    init {
        // Every new router becomes current, including one that of() builds on a miss, so the
        // static helpers act on the router built last.
        current = this
    }

    fun push(path: String) = push(path, emptyMap<String, Any>())

    fun push(path: String, params: Map<String, Any?>) {
        // An unknown path or a non-fragment class makes push do nothing: the stack and the click
        // time stay as they were.
        val fragment = getFragment(path, params) ?: return
        mLastClickTime = System.currentTimeMillis()
        val transaction = activity.supportFragmentManager.beginTransaction()
        // The old top is hidden, not removed, so its views and state are still there when the user
        // goes back.
        stack.lastOrNull()?.let { transaction.hide(it.fragment) }
        // The path doubles as the fragment tag, so two pages opened at the same path share a tag.
        transaction.add(containerId, fragment, path)
        transaction.commitAllowingStateLoss()
        // The list changes at once, while the committed transaction runs later on the main thread.
        stack.add(Entry(path, fragment))
        LogUtils.tag(TAG).d("push $path")
    }

    /** Opens a path with a query string: the query parameters become the page's arguments. */
    fun pushUrl(url: String) {
        // Example: /module_walk/index?id=7&tab=a pushes /module_walk/index with the string
        // arguments id="7" and tab="a"; a URL without "?" is pushed whole, with no arguments.
        push(url.substringBefore("?"), getMapByUri(url))
    }

    /** The top page gives way to [path]. */
    fun replace(path: String) {
        val fragment = getFragment(path, emptyMap()) ?: return
        val transaction = activity.supportFragmentManager.beginTransaction()
        // The old top is destroyed rather than hidden, and the page below it stays hidden; on an
        // empty stack this only adds the new page.
        stack.removeLastOrNull()?.let { transaction.remove(it.fragment) }
        transaction.add(containerId, fragment, path)
        transaction.commitAllowingStateLoss()
        stack.add(Entry(path, fragment))
        LogUtils.tag(TAG).d("replace $path")
    }

    /** Closes the top page and shows the one below; on the last page the host is finished. */
    fun back() {
        // With one page or none left there is nothing to show underneath, so the host activity
        // closes instead.
        if (stack.size <= 1) {
            LogUtils.tag(TAG).d("back on the last page: finishing the host")
            activity.finish()
            return
        }
        val transaction = activity.supportFragmentManager.beginTransaction()
        // Drops the top entry from the list and the container in one transaction, then shows the
        // page that push had hidden.
        transaction.remove(stack.removeAt(stack.size - 1).fragment)
        transaction.show(stack.last().fragment)
        transaction.commitAllowingStateLoss()
    }

    /** Goes back to [path] when it is in the stack (closing the pages above it), else pushes it. */
    fun forward(path: String) {
        // Searches from the top, so when a path is in the stack twice, the upper copy is the
        // target.
        val index = stack.indexOfLast { it.path == path }
        if (index < 0) {
            push(path)
            return
        }
        if (index == stack.size - 1) return
        val transaction = activity.supportFragmentManager.beginTransaction()
        // Example: with stack A,B,C,D, forward(B) finds index 1, removes D and C, and shows B.
        while (stack.size > index + 1) {
            transaction.remove(stack.removeAt(stack.size - 1).fragment)
        }
        transaction.show(stack.last().fragment)
        transaction.commitAllowingStateLoss()
    }

    /** The query parameters of [uri] (decoded); empty when there are none. */
    fun getMapByUri(uri: String): Map<String, Any?> {
        val parsed = Uri.parse(uri)
        // An opaque URI such as mailto:x has no query to read.
        if (!parsed.isHierarchical) return emptyMap()
        // A name repeated in the query keeps only its first value.
        return parsed.queryParameterNames.associateWith { parsed.getQueryParameter(it) }
    }

    /** A new page for [path] with [params] as its arguments, or null when no page serves it. */
    fun getFragment(path: String, params: Map<String, Any?>?): Fragment? {
        val cls = RouteTable.find(path)
        // Services and unknown paths are refused, so pushing a service path is logged and ignored.
        if (cls == null || !Fragment::class.java.isAssignableFrom(cls)) {
            LogUtils.tag(TAG).e("no page at $path")
            return null
        }
        // Each call makes a new instance; the class needs a no-argument constructor, or this
        // throws.
        val fragment = cls.getDeclaredConstructor().newInstance() as Fragment
        fragment.arguments = toBundle(params)
        return fragment
    }

    private fun toBundle(params: Map<String, Any?>?): Bundle {
        val bundle = Bundle()
        params?.forEach { (key, value) ->
            when (value) {
                // Null values are left out. Only Boolean, Int and Long keep their type; any other
                // value, such as a Double, is stored as its toString text.
                null -> Unit
                is Boolean -> bundle.putBoolean(key, value)
                is Int -> bundle.putInt(key, value)
                is Long -> bundle.putLong(key, value)
                else -> bundle.putString(key, value.toString())
            }
        }
        return bundle
    }

    companion object {
        private const val TAG = "KueRouter"

        /**
         * Assigned by each router's init; nothing in this class resets it.
         */
        private var current: KueRouter? = null
        /**
         * One service instance per class, guarded by locking on the map itself; two paths mapped
         * to the same class share one instance.
         */
        private val services = HashMap<Class<*>, Any>()

        /** Time of the last navigation (push), for click guards. */
        @JvmStatic
        var mLastClickTime: Long = 0

        /** The router of [activity]: its host's, or one over its content view. */
        @JvmStatic
        fun of(activity: FragmentActivity): KueRouter =
            current?.takeIf { it.activity === activity }
                ?: KueRouter(activity, android.R.id.content)

        /**
         * The top page of whichever router was built last; null when there is no router or its
         * stack is empty.
         */
        @JvmStatic
        fun getCurrentFragment(): Fragment? = current?.stack?.lastOrNull()?.fragment

        /**
         * Does nothing until some router has been built.
         */
        fun forward(path: String) {
            current?.forward(path)
        }

        /** The one instance of the service at [path], created on first use; null when none serves it. */
        @JvmStatic
        fun service(path: String): Any? {
            val cls = RouteTable.find(path)
            // The reverse of getFragment's check: a path serves either a page or a service, never
            // both.
            if (cls == null || Fragment::class.java.isAssignableFrom(cls)) {
                LogUtils.tag(TAG).e("no service at $path")
                return null
            }
            // Running getOrPut under the lock means each class is created and initialised once,
            // even when threads race.
            return synchronized(services) {
                services.getOrPut(cls) {
                    // An IProvider gets init with the application before it is cached. If the
                    // constructor or init throws, nothing is cached and the next call tries again.
                    cls.getDeclaredConstructor().newInstance().also { (it as? IProvider)?.init(BaseApplication.app) }
                }
            }
        }

        /** Makes sure the service at [path] is created. */
        @JvmStatic
        fun init(path: String) {
            // The returned instance is ignored; only creating and caching it matters.
            service(path)
        }
    }
}

/** The routed pages and services, each at the `path` of its `@Route`. */
internal object RouteTable {
    /**
     * Lookups match the whole path exactly, so a query string or trailing slash finds nothing.
     */
    private val routes: Map<String, Class<*>> = mapOf(
        "/app/splash" to com.mx.obrilio.component.SplashFragment::class.java,
        "/app/index" to com.mx.obrilio.component.MainFragment::class.java,
        "/app/splashAd" to com.mx.obrilio.component.SplashAdFragment::class.java,
        "/main/service" to com.mx.obrilio.component.MainNavigationService::class.java,
        "/module_mine/index/secrets" to com.mx.brivonix.mine.component.SecretsFragment::class.java,
        "/module_mine/index/login" to com.mx.brivonix.mine.component.LoginFragment::class.java,
        "/module_mine/index/phonelogin" to com.mx.brivonix.mine.component.PhoneLoginFragment::class.java,
        "/mine/service" to com.mx.brivonix.mine.service.MineService::class.java,
        "/module_walk/index" to com.mx.brivonix.walk.component.WalkFragment::class.java,
        "/module_walk/clean_storage_page" to com.mx.brivonix.walk.component.CleanStoragePage::class.java,
        "/module_walk/clean_storage_success_page" to com.mx.brivonix.walk.component.CleanSuccessPage::class.java,
        "/module_walk/save_battery_page" to com.mx.brivonix.walk.component.SaveBatteryPage::class.java,
        "/module_walk/save_battery_success_page" to com.mx.brivonix.walk.component.SaveBatterySuccessPage::class.java,
        "/module_news/index" to com.mx.brivonix.walk.component.NewsFragment::class.java,
        "/module_charge_optimization/index" to com.mx.brivonix.walk.component.ChargeOptimizationFragment::class.java,
        "/module_task/index" to com.mx.brivonix.task.component.TaskFragment::class.java,
        "/sport_zy/zy_index" to com.zm.sport_zy.fragment.FirstFragment::class.java,
        "/sport_zy/zy_clock" to com.zm.sport_zy.fragment.ZyClockFragment::class.java
    )

    fun find(path: String): Class<*>? = routes[path]

    /**
     * A linear scan in declaration order: the first path mapped to the class wins, and an unrouted
     * class gives null.
     */
    fun pathOf(cls: Class<*>): String? = routes.entries.firstOrNull { it.value == cls }?.key
}
