package com.cymezo.scooterrecite.ui.recommend.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.RecommendDetail

/** The lists of the user's recite list, each with a delete icon (deleteImg). */
class ReciteListManagerAdapter :
    BaseQuickAdapter<RecommendDetail, BaseViewHolder>(R.layout.item_edit_plan_layout) {

    /**
     * Only the title is bound; the delete icon is shown as the layout has it.
     */
    override fun convert(holder: BaseViewHolder, item: RecommendDetail) {
        holder.setText(R.id.titleTv, item.title)
    }
}
