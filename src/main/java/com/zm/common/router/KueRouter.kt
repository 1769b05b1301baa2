package com.zm.common.router

import android.net.Uri
import android.os.Bundle
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.facade.template.IProvider
import com.zm.common.BaseApplication
import com.zm.common.util.LogUtils
import java.io.DataInputStream

/**
 * The app's page router. Pages are fragments stacked in one container of the host activity; the
 * top one is shown, the ones below are hidden. Pages and services are found by the `path` of their
 * `@Route` annotation (see [RouteTable]).
 */
class KueRouter(private val activity: FragmentActivity, @IdRes private val containerId: Int) {

    private class Entry(val path: String, val fragment: Fragment)

    private val stack = ArrayList<Entry>()

    /** The path of the page on top, null before the first page. */
    val currentLocation: String?
        get() = stack.lastOrNull()?.path

    init {
        current = this
    }

    fun push(path: String) = push(path, emptyMap<String, Any>())

    fun push(path: String, params: Map<String, Any?>) {
        val fragment = getFragment(path, params) ?: return
        mLastClickTime = System.currentTimeMillis()
        val transaction = activity.supportFragmentManager.beginTransaction()
        stack.lastOrNull()?.let { transaction.hide(it.fragment) }
        transaction.add(containerId, fragment, path)
        transaction.commitAllowingStateLoss()
        stack.add(Entry(path, fragment))
        LogUtils.tag(TAG).d("push $path")
    }

    /** Opens a path with a query string: the query parameters become the page's arguments. */
    fun pushUrl(url: String) {
        push(url.substringBefore("?"), getMapByUri(url))
    }

    /** The top page gives way to [path]. */
    fun replace(path: String) {
        val fragment = getFragment(path, emptyMap()) ?: return
        val transaction = activity.supportFragmentManager.beginTransaction()
        stack.removeLastOrNull()?.let { transaction.remove(it.fragment) }
        transaction.add(containerId, fragment, path)
        transaction.commitAllowingStateLoss()
        stack.add(Entry(path, fragment))
        LogUtils.tag(TAG).d("replace $path")
    }

    /** Closes the top page and shows the one below; on the last page the host is finished. */
    fun back() {
        if (stack.size <= 1) {
            LogUtils.tag(TAG).d("back on the last page: finishing the host")
            activity.finish()
            return
        }
        val transaction = activity.supportFragmentManager.beginTransaction()
        transaction.remove(stack.removeAt(stack.size - 1).fragment)
        transaction.show(stack.last().fragment)
        transaction.commitAllowingStateLoss()
    }

    /** Goes back to [path] when it is in the stack (closing the pages above it), else pushes it. */
    fun forward(path: String) {
        val index = stack.indexOfLast { it.path == path }
        if (index < 0) {
            push(path)
            return
        }
        if (index == stack.size - 1) return
        val transaction = activity.supportFragmentManager.beginTransaction()
        while (stack.size > index + 1) {
            transaction.remove(stack.removeAt(stack.size - 1).fragment)
        }
        transaction.show(stack.last().fragment)
        transaction.commitAllowingStateLoss()
    }

    /** The query parameters of [uri] (decoded); empty when there are none. */
    fun getMapByUri(uri: String): Map<String, Any?> {
        val parsed = Uri.parse(uri)
        if (!parsed.isHierarchical) return emptyMap()
        return parsed.queryParameterNames.associateWith { parsed.getQueryParameter(it) }
    }

    /** A new page for [path] with [params] as its arguments, or null when no page serves it. */
    fun getFragment(path: String, params: Map<String, Any?>?): Fragment? {
        val cls = RouteTable.find(path)
        if (cls == null || !Fragment::class.java.isAssignableFrom(cls)) {
            LogUtils.tag(TAG).e("no page at $path")
            return null
        }
        val fragment = cls.getDeclaredConstructor().newInstance() as Fragment
        fragment.arguments = toBundle(params)
        return fragment
    }

    private fun toBundle(params: Map<String, Any?>?): Bundle {
        val bundle = Bundle()
        params?.forEach { (key, value) ->
            when (value) {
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

        private var current: KueRouter? = null
        private val services = HashMap<Class<*>, Any>()

        /** Time of the last navigation (push), for click guards. */
        @JvmStatic
        var mLastClickTime: Long = 0

        /** The router of [activity]: its host's, or one over its content view. */
        @JvmStatic
        fun of(activity: FragmentActivity): KueRouter =
            current?.takeIf { it.activity === activity }
                ?: KueRouter(activity, android.R.id.content)

        @JvmStatic
        fun getCurrentFragment(): Fragment? = current?.stack?.lastOrNull()?.fragment

        fun forward(path: String) {
            current?.forward(path)
        }

        /** The one instance of the service at [path], created on first use; null when none serves it. */
        @JvmStatic
        fun service(path: String): Any? {
            val cls = RouteTable.find(path)
            if (cls == null || Fragment::class.java.isAssignableFrom(cls)) {
                LogUtils.tag(TAG).e("no service at $path")
                return null
            }
            return synchronized(services) {
                services.getOrPut(cls) {
                    cls.getDeclaredConstructor().newInstance().also { (it as? IProvider)?.init(BaseApplication.app) }
                }
            }
        }

        /** Makes sure the service at [path] is created. */
        @JvmStatic
        fun init(path: String) {
            service(path)
        }
    }
}

/**
 * The routed pages and services. Each class's path is its `@Route(path = ...)`, an annotation kept
 * in the class file only (CLASS retention), so it is read from the class file's
 * RuntimeInvisibleAnnotations attribute.
 */
internal object RouteTable {
    private val CLASSES = listOf(
        "com.mx.obrilio.component.SplashFragment",
        "com.mx.obrilio.component.MainFragment",
        "com.mx.obrilio.component.SplashAdFragment",
        "com.mx.obrilio.component.MainNavigationService",
        "com.mx.brivonix.mine.component.SecretsFragment",
        "com.mx.brivonix.mine.component.LoginFragment",
        "com.mx.brivonix.mine.component.PhoneLoginFragment",
        "com.mx.brivonix.mine.service.MineService",
        "com.mx.brivonix.walk.component.WalkFragment",
        "com.mx.brivonix.walk.component.CleanStoragePage",
        "com.mx.brivonix.walk.component.CleanSuccessPage",
        "com.mx.brivonix.walk.component.SaveBatteryPage",
        "com.mx.brivonix.walk.component.SaveBatterySuccessPage",
        "com.mx.brivonix.walk.component.NewsFragment",
        "com.mx.brivonix.walk.component.ChargeOptimizationFragment",
        "com.mx.brivonix.task.component.TaskFragment",
        "com.zm.sport_zy.fragment.FirstFragment",
        "com.zm.sport_zy.fragment.ZyClockFragment"
    )
    private const val ROUTE = "Lcom/alibaba/android/arouter/facade/annotation/Route;"

    private val routes: Map<String, Class<*>> by lazy {
        val loader = RouteTable::class.java.classLoader!!
        CLASSES.mapNotNull { name ->
            val path = loader.getResourceAsStream(name.replace('.', '/') + ".class")
                ?.use { routePath(DataInputStream(it.buffered())) }
            if (path == null) {
                LogUtils.tag("KueRouter").e("no @Route on $name")
                null
            } else {
                path to Class.forName(name, false, loader)
            }
        }.toMap()
    }

    fun find(path: String): Class<*>? = routes[path]

    fun pathOf(cls: Class<*>): String? = routes.entries.firstOrNull { it.value == cls }?.key

    /** The `path` of the class file's @Route, or null. */
    private fun routePath(input: DataInputStream): String? {
        input.skipBytes(8) // magic, minor and major version
        val count = input.readUnsignedShort()
        val utf8 = arrayOfNulls<String>(count)
        var i = 1
        while (i < count) {
            when (input.readUnsignedByte()) {
                1 -> utf8[i] = input.readUTF()
                7, 8, 16, 19, 20 -> input.skipBytes(2)
                15 -> input.skipBytes(3)
                3, 4, 9, 10, 11, 12, 17, 18 -> input.skipBytes(4)
                5, 6 -> { input.skipBytes(8); i++ }
                else -> return null
            }
            i++
        }
        input.skipBytes(6) // access flags, this class, super class
        input.skipBytes(2 * input.readUnsignedShort()) // interfaces
        repeat(2) { // fields, then methods
            repeat(input.readUnsignedShort()) {
                input.skipBytes(6)
                skipAttributes(input)
            }
        }
        repeat(input.readUnsignedShort()) {
            val name = utf8[input.readUnsignedShort()]
            val length = input.readInt()
            if (name != "RuntimeInvisibleAnnotations") {
                input.skipBytes(length)
                return@repeat
            }
            repeat(input.readUnsignedShort()) {
                val type = utf8[input.readUnsignedShort()]
                repeat(input.readUnsignedShort()) {
                    val element = utf8[input.readUnsignedShort()]
                    val tag = input.readUnsignedByte().toChar()
                    if (type == ROUTE && element == "path" && tag == 's') {
                        return utf8[input.readUnsignedShort()]
                    }
                    skipElementValue(input, tag)
                }
            }
        }
        return null
    }

    private fun skipAttributes(input: DataInputStream) {
        repeat(input.readUnsignedShort()) {
            input.skipBytes(2)
            input.skipBytes(input.readInt())
        }
    }

    private fun skipElementValue(input: DataInputStream, tag: Char) {
        when (tag) {
            'e' -> input.skipBytes(4)
            '@' -> {
                input.skipBytes(2)
                repeat(input.readUnsignedShort()) {
                    input.skipBytes(2)
                    skipElementValue(input, input.readUnsignedByte().toChar())
                }
            }
            '[' -> repeat(input.readUnsignedShort()) {
                skipElementValue(input, input.readUnsignedByte().toChar())
            }
            else -> input.skipBytes(2)
        }
    }
}
