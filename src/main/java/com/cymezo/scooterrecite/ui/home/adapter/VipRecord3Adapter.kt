package com.cymezo.scooterrecite.ui.home.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.InviteInfoResponse
import java.text.SimpleDateFormat
import java.util.Date

/** The VIP rewards received for three invited users (7- and 60-day campaigns). */
class VipRecord3Adapter :
    BaseQuickAdapter<InviteInfoResponse.ReceiveRecord, BaseViewHolder>(R.layout.item_vip_record_layout) {

    override fun convert(holder: BaseViewHolder, item: InviteInfoResponse.ReceiveRecord) {
        holder.setText(R.id.recordTitleTv, item.title)
        // create_time is in seconds.
        holder.setText(R.id.recordTimeTv, SimpleDateFormat("yyyy-MM-dd").format(Date((item.create_time * 1000).toLong())))
    }
}
