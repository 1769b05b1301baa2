/*
 * Bottom dialog that lists three charge modes in a horizontal RecyclerView and reports the one the
 * user picks. The list is rebuilt on each initView, and the entry matching Constants.CHARGE_MODE
 * is flagged. Picking an entry dismisses the dialog, then passes the mode number to clickCallback.
 * The close icon only dismisses it.
 */
package com.mx.brivonix.walk.dialog

import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mx.brivonix.walk.R
import com.mx.brivonix.walk.adapter.ChargeModeAdapter
import com.mx.brivonix.walk.adapter.SpacesItemDecoration
import com.mx.brivonix.walk.data.ChargeModeData
import com.zm.common.util.LogUtils
import configs.Constants

class ChargeModeSelectDialog: BottomBaseDialog() {

    /**
     * Defaults to a no-op, so the caller must assign it before the dialog is shown to receive the
     * pick.
     */
    var clickCallback: (mode:Int)->Unit = {}

    private var adapter: ChargeModeAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_charge_mode_select
    }

    override fun initView() {
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener{
           dismissAllowingStateLoss()
        }

         requireView().findViewById<RecyclerView>(R.id.rv_sel)?.let {rv->
            rv.layoutManager=LinearLayoutManager(rv.context,RecyclerView.HORIZONTAL,false)

            // The adapter outlives the view, so a rebuilt view reuses it and its selection
            // listener is registered again.
            if (adapter==null) {
                adapter = ChargeModeAdapter()
            }
            adapter?.setOnModeSelected {
                LogUtils.d("=======当前选中的模式===${it}")
                // The dialog is dismissed before the callback runs, so a callback that opens
                // another dialog does not stack on this one.
                dismissAllowingStateLoss()
                clickCallback(it)
            }
            rv.adapter=adapter
            rv.addItemDecoration(SpacesItemDecoration(10.0f))
        }

        // If the RecyclerView is missing on the first pass, the adapter is still null and no data
        // is loaded.
        adapter?.replaceData(createModeData())
    }

    /**
     * Each entry is title, hint, background drawable, selected flag and mode number 0, 1 or 2. For
     * example, with Constants.CHARGE_MODE at 1, only the fast entry gets true.
     */
    private fun createModeData():MutableList<ChargeModeData>{
        return mutableListOf(
            ChargeModeData(getString(R.string.text_charge_mode_default),
                getString(R.string.text_charge_mode_default_hint),
                R.drawable.ic_bg_default_mode, Constants.CHARGE_MODE==0,0),
            ChargeModeData(getString(R.string.text_charge_mode_fast),
                getString(R.string.text_charge_mode_fast_hint),
                R.drawable.ic_bg_fast_mode, Constants.CHARGE_MODE==1,1),
            ChargeModeData(getString(R.string.text_charge_mode_sleep),
                getString(R.string.text_charge_mode_sleep_hint),
                R.drawable.ic_bg_sleep_mode, Constants.CHARGE_MODE==2,2))
    }
}
