package com.cymezo.scooterrecite.ui.plan.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.RecordStatisticsBean

/** The user's last recited chapters, to add one to a plan. */
class LastRecordAdapter : BaseQuickAdapter<RecordStatisticsBean, BaseViewHolder>(R.layout.item_last_record_layout) {

    override fun convert(holder: BaseViewHolder, item: RecordStatisticsBean) {
        holder.setText(R.id.titleTv, item.title ?: item.main_title)
        holder.setText(R.id.reciteTimesTv, "背诵${item.recite_amount}次")
    }
}
