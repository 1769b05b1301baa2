/*
 * Binds a list of AppPowerInfo to rows inflated from item_battery_app, showing each app's icon,
 * its name and its Float power formatted by the zy_app_power string. setData swaps the whole list
 * and redraws every row.
 */
package com.zm.sport_zy.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zm.sport_zy.R
import com.zm.sport_zy.bean.AppPowerInfo

/**
 * The rows of a battery statistics list: each app's icon, name and power.
 */
class BatteryListAdapter : RecyclerView.Adapter<BatteryListAdapter.ViewHolder>() {

    private var data: MutableList<AppPowerInfo> = mutableListOf()

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /** Shows [list] in place of the rows shown so far. */
    fun setData(list: MutableList<AppPowerInfo>) {
        // Keeps the caller's list by reference, so later changes to it appear only after another
        // notify.
        data = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_battery_app, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val info = data[position]
        val itemView = holder.itemView
        // The views are looked up on every bind, because the holder caches none; a null icon
        // clears the image.
        itemView.findViewById<ImageView>(R.id.iv_app_icon).setImageDrawable(info.icon)
        itemView.findViewById<TextView>(R.id.tv_app_name).text = info.appName
        // The Float is passed as the string's format argument, so the resource decides the
        // decimals and the unit.
        itemView.findViewById<TextView>(R.id.tv_app_power).text =
            itemView.context.getString(R.string.zy_app_power, info.power)
    }

    override fun getItemCount(): Int = data.size
}
