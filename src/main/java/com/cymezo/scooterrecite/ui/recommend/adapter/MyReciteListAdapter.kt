package com.cymezo.scooterrecite.ui.recommend.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.RecommendDetail

/** The lists in the user's recite list: title, volume and number of texts. */
class MyReciteListAdapter : BaseQuickAdapter<RecommendDetail, BaseViewHolder>(R.layout.item_recommend_layout) {

    override fun convert(holder: BaseViewHolder, item: RecommendDetail) {
        holder.setText(R.id.titleTv, item.title)
        // Example: volume "上册" with 3 chapters shows "上册 共3篇". A null part is left out, so null
        // chapters shows the volume alone.
        holder.setText(R.id.volumeTv, listOfNotNull(item.volume, item.chapters?.let { "共${it.size}篇" }).joinToString(" "))
    }
}
