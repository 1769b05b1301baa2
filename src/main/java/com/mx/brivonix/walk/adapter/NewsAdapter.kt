/*
 * Binds each NewsEntity's title and source into an item_news row. The owning fragment, as
 * NewsChildFragment does, supplies the list and the click handling.
 */
package com.mx.brivonix.walk.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mx.brivonix.walk.R
import com.mx.brivonix.walk.data.NewsEntity

class NewsAdapter : BaseQuickAdapter<NewsEntity, BaseViewHolder>(R.layout.item_news) {

    override fun convert(holder: BaseViewHolder, item: NewsEntity) {
        holder.setText(R.id.tv_news_title, item.title)
        holder.setText(R.id.tv_news_source, item.source)
    }
}
