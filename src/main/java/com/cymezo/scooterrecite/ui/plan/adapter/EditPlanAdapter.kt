package com.cymezo.scooterrecite.ui.plan.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.ClassTextBean

/** The chapters of a plan, each with a delete icon (deleteImg). */
class EditPlanAdapter : BaseQuickAdapter<ClassTextBean, BaseViewHolder>(R.layout.item_edit_plan_layout) {

    override fun convert(holder: BaseViewHolder, item: ClassTextBean) {
        holder.setText(R.id.titleTv, item.title)
    }
}
