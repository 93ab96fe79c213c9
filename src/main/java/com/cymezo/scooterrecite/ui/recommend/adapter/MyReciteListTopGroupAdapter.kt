package com.cymezo.scooterrecite.ui.recommend.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.RecommendDetail

/** The first lists of the user's recite list, as shown on the recommend tab. */
class MyReciteListTopGroupAdapter :
    BaseQuickAdapter<RecommendDetail, BaseViewHolder>(R.layout.item_recommend_group_layout) {

    /**
     * Only the title is bound. The layout is shared with the other group adapters.
     */
    override fun convert(holder: BaseViewHolder, item: RecommendDetail) {
        holder.setText(R.id.titleTv, item.title)
    }
}
