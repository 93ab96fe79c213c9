package com.cymezo.scooterrecite.ui.home.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.ShareDetailResponse
import java.text.SimpleDateFormat
import java.util.Date

/** The VIP rewards received by inviting friends (10-day campaign): what was received and when. */
class VipRecordAdapter :
    BaseQuickAdapter<ShareDetailResponse.VipRecord, BaseViewHolder>(R.layout.item_vip_record_layout) {

    override fun convert(holder: BaseViewHolder, item: ShareDetailResponse.VipRecord) {
        holder.setText(R.id.recordTitleTv, item.title)
        // create_time is in seconds.
        holder.setText(R.id.recordTimeTv, SimpleDateFormat("yyyy-MM-dd").format(Date((item.create_time * 1000).toLong())))
    }
}
