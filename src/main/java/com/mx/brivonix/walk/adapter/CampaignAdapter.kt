/*
 * Binds only each CampaignEntity's title into tv_campaign_title of item_walk_campaign; this
 * adapter handles no clicks and no other fields.
 */
package com.mx.brivonix.walk.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mx.brivonix.walk.R
import com.mx.brivonix.walk.data.CampaignEntity

class CampaignAdapter : BaseQuickAdapter<CampaignEntity, BaseViewHolder>(R.layout.item_walk_campaign) {

    override fun convert(holder: BaseViewHolder, item: CampaignEntity) {
        holder.setText(R.id.tv_campaign_title, item.title)
    }
}
