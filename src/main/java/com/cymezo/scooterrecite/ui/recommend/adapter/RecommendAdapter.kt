/*
 * Binds each RecommendDetail to an item_recommend_layout row with its title in titleTv and its
 * volume in volumeTv, the same binding BaseRecommendHotAdapter uses, so rows from both adapters
 * look alike.
 */
package com.cymezo.scooterrecite.ui.recommend.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.RecommendDetail

/** The lists of a recommendation group: title and volume. */
class RecommendAdapter : BaseQuickAdapter<RecommendDetail, BaseViewHolder>(R.layout.item_recommend_layout) {

    override fun convert(holder: BaseViewHolder, item: RecommendDetail) {
        holder.setText(R.id.titleTv, item.title)
        holder.setText(R.id.volumeTv, item.volume)
    }
}
