/*
 * Fills a recite-history row from a RecordStatisticsBean with the title, the last recite day, the
 * right and wrong counts, the total recite count and one of two review actions. main_title is used
 * unless it is null or empty, in which case title is shown. need_review decides whether
 * cancelReviewTv or recoveryReviewTv is visible.
 */
package com.cymezo.scooterrecite.ui.recite.adapter

import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.baselib.base.adapter.BaseAdapter
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.RecordStatisticsBean

class ReciteHistoryAdapter :
    BaseAdapter<RecordStatisticsBean, BaseViewHolder>(R.layout.item_recite_history_layout) {

    override fun convert(holder: BaseViewHolder, item: RecordStatisticsBean) {
        if (item.main_title.isNullOrEmpty()) {
            holder.setText(R.id.titleTv, item.title)
        } else {
            holder.setText(R.id.titleTv, item.main_title)
        }
        // A null or unparsable update_time fails inside runCatching, so the row clears
        // updateTimeTv instead of crashing.
        runCatching {
            // update_time holds seconds with an optional fraction: "12.5" becomes "12", then 12000
            // milliseconds, which millis2String formats as yyyy-MM-dd.
            val lastReciteTime = item.update_time?.substringBefore(".")?.toLong()?.times(1000)
            holder.setText(
                R.id.updateTimeTv, "最近背诵：${
                    TimeUtils.millis2String(
                        lastReciteTime!!,
                        "yyyy-MM-dd"
                    )
                }"
            )
        }.onFailure { holder.setText(R.id.updateTimeTv, "") } //背诵时间
        holder.setText(R.id.rightNumTv, item.right_amount.toString()) //正确次数
        holder.setText(R.id.wrongNumTv, item.wrong_amount.toString()) //错误次数
        holder.setText(R.id.reciteAmountTv, "共计背诵${item.recite_amount}次")
        val cancelReviewTv = holder.getView<TextView>(R.id.cancelReviewTv)
        val recoveryReviewTv = holder.getView<TextView>(R.id.recoveryReviewTv)
        val needReview = item.need_review
        // Each branch sets both views, so exactly one of them stays visible and a recycled row
        // does not keep the previous row's state.
        if (needReview) {
            cancelReviewTv.visibility = View.VISIBLE
            recoveryReviewTv.visibility = View.GONE
        } else {
            cancelReviewTv.visibility = View.GONE
            recoveryReviewTv.visibility = View.VISIBLE
        }
    }
}
