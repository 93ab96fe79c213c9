/*
 * Binds each SubRecommendListBean to an item_recommend_group_layout row that shows only its
 * sub_title in titleTv; BaseQuickAdapter inflates the row and calls convert whenever a position is
 * bound.
 */
package com.cymezo.scooterrecite.ui.recommend.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.SubRecommendListBean

/** The sub groups of the poem collections, by title. */
class BaseRecommendTopGroupAdapter :
    BaseQuickAdapter<SubRecommendListBean, BaseViewHolder>(R.layout.item_recommend_group_layout) {

    override fun convert(holder: BaseViewHolder, item: SubRecommendListBean) {
        holder.setText(R.id.titleTv, item.sub_title)
    }
}
