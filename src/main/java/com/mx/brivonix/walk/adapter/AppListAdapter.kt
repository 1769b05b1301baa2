/*
 * Each item is a package name string. convert looks up its label and icon through AppInstallHelper
 * on every bind. When no icon comes back it shows walk_app_icon_default, so a recycled row never
 * keeps the previous app's icon.
 */
package com.mx.brivonix.walk.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mx.brivonix.walk.R
import com.zm.common.util.AppInstallHelper

/**
 * Installed apps by package name, each shown with its icon and label.
 */
class AppListAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_app_list) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_app_name, AppInstallHelper.getAppNameByPackageName(context, item))
        val icon = AppInstallHelper.getIconByPackageName(context, item)
        if (icon != null) {
            holder.setImageDrawable(R.id.iv_app_icon, icon)
        } else {
            holder.setImageResource(R.id.iv_app_icon, R.drawable.walk_app_icon_default)
        }
    }
}
