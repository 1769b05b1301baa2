/*
 * The item click listener is installed once in init and calls whichever lambda setOnModeSelected
 * stored last. The receiver can therefore be set or replaced after construction; until then, taps
 * do nothing.
 */
package com.mx.brivonix.walk.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mx.brivonix.walk.R
import com.mx.brivonix.walk.data.ChargeModeData

/**
 * Cards of the charge mode picker. A tap on a card reports that card's mode.
 */
class ChargeModeAdapter : BaseQuickAdapter<ChargeModeData, BaseViewHolder>(R.layout.item_charge_mode) {

    private var modeSelectedListener: (mode: Int) -> Unit = {}

    init {
        // The mode is read from the list at tap time, so replacing the data changes what later
        // taps report.
        setOnItemClickListener { _, _, position ->
            modeSelectedListener(getItem(position).mode)
        }
    }

    fun setOnModeSelected(listener: (mode: Int) -> Unit) {
        modeSelectedListener = listener
    }

    override fun convert(holder: BaseViewHolder, item: ChargeModeData) {
        // The adapter never changes selected itself; callers update the data and rebind to move
        // the check mark.
        holder.setBackgroundResource(R.id.fl_mode, item.iconRes)
        holder.setText(R.id.tv_mode_title, item.title)
        holder.setText(R.id.tv_mode_hint, item.hint)
        holder.setVisible(R.id.iv_mode_selected, item.selected)
    }
}
