/*
 * Shows a full-screen, immersive dialog with a tips text and one button that dismisses it. The
 * caller sets tips before the view is created and registers a DismissListener before any
 * dismissal. Dismissing through dismissAllowingStateLoss notifies that listener and clears tips.
 * The window size and system UI flags are applied in onCreate, onCreateView and onStart, and the
 * onStart pass runs once the dialog window exists. show falls back to a state-loss-tolerant commit
 * when the normal show throws.
 */
package com.mx.brivonix.walk.component

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.mx.brivonix.walk.R

import timber.log.Timber

class ShoesTipsDialog : DialogFragment() {
    /**
     * Copied into tv_tips in onViewCreated, so it must be assigned before the view is created;
     * dismissAllowingStateLoss resets it to empty.
     */
    var tips = ""
    var entrance = true
    /**
     * Must be set through setDismissListener before any dismissal. dismissAllowingStateLoss reads
     * it, and an unset lateinit throws UninitializedPropertyAccessException.
     */
    private lateinit var dismissListener: DismissListener
    private val TAG = "ShoesTipsDialog"

    companion object {

        fun newInstance(): ShoesTipsDialog {
            return ShoesTipsDialog()
        }
    }

    /**
     * Returns the same style that onCreate passes to setStyle.
     */
    override fun getTheme(): Int {
        return R.style.NoBackGroundDialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.tag(TAG).d("onActivityCreated")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        Timber.tag(TAG).d("onAttach")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.tag(TAG).d("onCreate")
        setStyle(STYLE_NORMAL, R.style.NoBackGroundDialog)
        // At this point the dialog is usually not created yet, so these safe calls may do nothing;
        // onStart repeats them.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        dialog?.window?.decorView?.let {
            // The OR keeps any flags already set and adds full screen, hidden navigation, stable
            // layout and immersive mode.
            it.systemUiVisibility =
                it.systemUiVisibility or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_IMMERSIVE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Timber.tag(TAG).d("onCreateView")
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        dialog?.window?.decorView?.let {
            it.systemUiVisibility =
                it.systemUiVisibility or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_IMMERSIVE
        }
        return inflater.inflate(R.layout.dialog_shoes_tips, container, false)
    }


    override fun onDestroy() {
        super.onDestroy()
        Timber.tag(TAG).d("onDestroy")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Timber.tag(TAG).d("onDestroyView")
    }


    override fun onDetach() {
        super.onDetach()
        Timber.tag(TAG).d("onDetach")

    }

    override fun onPause() {
        super.onPause()
        Timber.tag(TAG).d("onPause")
    }


    override fun onResume() {
        super.onResume()
        Timber.tag(TAG).d("onResume")
    }

    override fun onStart() {
        super.onStart()
        Timber.tag(TAG).d("onStart")
        // super.onStart has shown the dialog, so its window exists and these settings reach the
        // displayed window.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        dialog?.window?.decorView?.let {
            it.systemUiVisibility =
                it.systemUiVisibility or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_IMMERSIVE
        }
    }

    override fun onStop() {
        super.onStop()
        Timber.tag(TAG).d("onStop")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.tag(TAG).d("onViewCreated")

        val tvShoes = requireView().findViewById<TextView>(R.id.tv_tips)
        tvShoes.text = tips

        val dismiss = requireView().findViewById<TextView>(R.id.tv_know)
        // Routes through the overridden dismissAllowingStateLoss, so the listener fires when the
        // button is tapped.
        dismiss.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    /**
     * The listener runs before tips is cleared and before the dialog is removed. After clearing, a
     * reused instance shows empty text unless tips is set again.
     */
    override fun dismissAllowingStateLoss() {
        dismissListener.onDismiss()
        tips = ""
        super.dismissAllowingStateLoss()
        Timber.tag(TAG).d("dismissAllowingStateLoss")

    }


    /**
     * If the standard show throws IllegalStateException, the dialog is added with
     * commitAllowingStateLoss instead. That allows the commit after state is saved, but the dialog
     * may be lost if state is restored.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: IllegalStateException) {
            Timber.tag(TAG).e(e)
            val ft: FragmentTransaction = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        }
        Timber.tag(TAG).d("show")
    }


    /**
     * Single callback, invoked from dismissAllowingStateLoss before the dialog is removed.
     */
    interface DismissListener {
        fun onDismiss()
    }

    fun setDismissListener(listener: DismissListener) {
        dismissListener = listener

    }
}
