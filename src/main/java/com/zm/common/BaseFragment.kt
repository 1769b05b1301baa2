/*
 * Turns the fragment's resume, pause and hide/show callbacks into one visible-or-hidden signal,
 * and fills @Autowired fields when the page is created. onResume and onPause count only while the
 * page is not hidden, and onHiddenChanged counts only while it is resumed. dispatchVisible drops a
 * repeat of the last state, so onVisible and onHidden always alternate. Pages also get the host's
 * router, a toast shortcut and a way to close the soft keyboard.
 */
package com.zm.common

import android.content.Context
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.template.ISyringe
import com.zm.common.router.KueRouter
import com.zm.common.util.LogUtils
import com.zm.common.util.ToastUtils

/**
 * Base of every page. Visibility callbacks: [onFragmentFirstVisible] once, the first time the page
 * is shown; [onVisible] / [onHidden] each time it is shown or hidden (resume/pause while not
 * hidden, and hide/show through onHiddenChanged).
 */
open class BaseFragment : Fragment() {

    /**
     * Set on the first show and never reset, so onFragmentFirstVisible runs once per fragment
     * instance.
     */
    private var firstVisibleDone = false
    /**
     * Last state dispatched; it starts false, so the first show always goes through.
     */
    private var visible = false

    /** The router of the host activity. */
    val router: KueRouter
        get() = KueRouter.of(requireActivity())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Subclasses that call super.onCreate first already see their injected fields in the rest
        // of their onCreate.
        injectAutowired()
    }

    /** Fills the @Autowired fields from the route's arguments through `<Class>$$ARouter$$Autowired`. */
    private fun injectAutowired() {
        // Finds the generated injector by its naming convention; a page without such a class is
        // left as it is.
        val syringe = try {
            Class.forName(javaClass.name + "\$\$ARouter\$\$Autowired").getDeclaredConstructor().newInstance() as ISyringe
        } catch (e: ClassNotFoundException) {
            return
        }
        // Gives the injector an empty Bundle to read from when the page was created without
        // arguments.
        if (arguments == null) arguments = Bundle()
        syringe.inject(this)
    }

    override fun onResume() {
        super.onResume()
        if (!isHidden) dispatchVisible(true)
    }

    override fun onPause() {
        super.onPause()
        if (!isHidden) dispatchVisible(false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (isResumed) dispatchVisible(!hidden)
    }

    private fun dispatchVisible(show: Boolean) {
        // Drops a call that would repeat the state already dispatched, so subclasses never get two
        // onVisible or two onHidden calls in a row.
        if (show == visible) return
        visible = show
        if (show) {
            // On the first show, onFragmentFirstVisible runs before onVisible.
            if (!firstVisibleDone) {
                firstVisibleDone = true
                onFragmentFirstVisible()
            }
            onVisible()
        } else {
            onHidden()
        }
    }

    open fun onFragmentFirstVisible() {}

    open fun onVisible() {}

    open fun onHidden() {}

    /** Returns true when the page handled the back press; false lets the router go back. */
    open fun onBackPressed(): Boolean = false

    fun toast(msg: String) {
        ToastUtils.toast(msg)
    }

    fun closeSoftInput() {
        // Returns quietly when the page is detached. The page's own view supplies the window
        // token, and the activity's focused view is used when the page has no view; with neither,
        // nothing happens.
        val activity = activity ?: return
        val token = (view ?: activity.currentFocus)?.windowToken ?: return
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(token, 0)
        LogUtils.tag("BaseFragment").d("closeSoftInput ${javaClass.simpleName}")
    }
}
