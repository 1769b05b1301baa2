/*
 * Centered, non-cancelable dialog that explains one charge mode and lets the user confirm it. The
 * caller sets the mode with withMode and the result handler with clickCallback, then shows the
 * dialog. initView fills the icon, title and hint for that mode, then wires the buttons. The
 * confirm button dismisses the dialog and hands the same mode back. The close button only
 * dismisses it.
 */
package com.mx.brivonix.walk.dialog

import android.widget.ImageView
import android.widget.TextView
import com.mx.brivonix.walk.R

class ChargeModeTipDialog: BaseAlertDialog() {

    var clickCallback: (mode:Int)->Unit = {}

    private var mode:Int=0

    override fun getLayoutId(): Int {
       return R.layout.dialog_charge_mode_tip
    }

    override fun initView() {
        initData()
        initListener()
    }

    /**
     * Returns this so it can be chained before show. It must be called before the view is created,
     * because initData reads mode during initView.
     */
    fun withMode(mode:Int):ChargeModeTipDialog{
        this.mode=mode
        return this
    }

    private fun initData(){
        // Modes 0, 1 and 2 pick their own icon and text. Any other value falls to the default-mode
        // content; for example, 5 shows the default texts, yet confirming still passes 5 to the
        // callback.
        when(mode){
            0->{
                requireView().findViewById<ImageView>(R.id.iv_icon).setImageResource(R.drawable.ic_normal_charge_tip)
                requireView().findViewById<TextView>(R.id.title).text=getString(R.string.text_charge_mode_default)
                requireView().findViewById<TextView>(R.id.hint).text=getString(R.string.text_charge_mode_default_hint)
            }
            1->{
                requireView().findViewById<ImageView>(R.id.iv_icon).setImageResource(R.drawable.ic_fast_charge_tip)
                requireView().findViewById<TextView>(R.id.title).text=getString(R.string.text_charge_mode_fast)
                requireView().findViewById<TextView>(R.id.hint).text=getString(R.string.text_charge_mode_fast_hint)
            }
            2->{
                requireView().findViewById<ImageView>(R.id.iv_icon).setImageResource(R.drawable.ic_sleep_charge_tip)
                requireView().findViewById<TextView>(R.id.title).text=getString(R.string.text_charge_mode_sleep)
                requireView().findViewById<TextView>(R.id.hint).text=getString(R.string.text_charge_mode_sleep_hint)
            }
            else ->{
                requireView().findViewById<ImageView>(R.id.iv_icon).setImageResource(R.drawable.ic_normal_charge_tip)
                requireView().findViewById<TextView>(R.id.title).text=getString(R.string.text_charge_mode_default)
                requireView().findViewById<TextView>(R.id.hint).text=getString(R.string.text_charge_mode_default_hint)
            }
        }
    }

    private fun initListener(){
        // Closing does not call clickCallback, so the caller learns nothing when the user backs
        // out.
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener{
            dismissAllowingStateLoss()
        }

        // Confirming dismisses first, then reports the stored mode, which is the value given to
        // withMode or 0 when it was never called.
        requireView().findViewById<TextView>(R.id.tv_sure).setOnClickListener{
            dismissAllowingStateLoss()
            clickCallback(mode)
        }
    }
}
