/*
 * Base for bottom-sheet style dialog fragments, running the same lifecycle as the centered base. A
 * subclass gives a layout id, and initView runs once the inflated view exists. After the activity
 * is created, the window gets an enter/exit animation style and is anchored to the bottom at full
 * width and wrap-content height, with half dim. The user can dismiss it.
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

abstract class BottomBaseDialog : DialogFragment() {

    abstract fun getLayoutId(): Int

    abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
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
        // The animation style is set on the window apart from the layout attributes, before they
        // are copied and written back.
        dialog!!.window?.let {
          it.setWindowAnimations(R.style.dialog_animation_style)
        }

        dialog!!.window?.let {
            val params: WindowManager.LayoutParams = it.attributes
            params.dimAmount = 0.5f
            // BOTTOM gravity with MATCH_PARENT width makes the dialog span the screen edge to edge
            // at the bottom.
            params.gravity = Gravity.BOTTOM
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            it.attributes = params
            // Unlike the centered base, a tap outside or the back key dismisses this dialog.
            isCancelable = true
        }
    }
}
