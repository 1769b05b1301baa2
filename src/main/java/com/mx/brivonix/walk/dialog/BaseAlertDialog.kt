/*
 * Base for centered dialog fragments: a subclass gives a layout id and a setup hook, and this
 * class handles the rest. The layout is inflated without a title bar, then initView runs once the
 * view exists. After the activity is created, the window is made full width and wrap-content
 * height, centered, dimmed by half, and made non-cancelable. initView therefore always runs before
 * the window settings are applied.
 */
package com.mx.brivonix.walk.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.mx.brivonix.walk.R

abstract class BaseAlertDialog : DialogFragment() {

    abstract fun getLayoutId(): Int

    abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment adds the returned view to its container
        // itself.
        return inflater.inflate(getLayoutId(),container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        configureWindow()
    }

    private fun configureWindow() {
        // The window is only reachable after the Dialog is built, which is why this runs from
        // onActivityCreated.
        dialog!!.window?.let {
            val params: WindowManager.LayoutParams = it.attributes
            params.dimAmount = 0.5f
            params.gravity = Gravity.CENTER
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            it.attributes = params
            // This also makes the back key unable to dismiss the dialog.
            isCancelable = false //点击外部不取消
        }
    }
}
