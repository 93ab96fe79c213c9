/*
 * Binds CouponBean items into coupon rows: the title, the number of days until expiry, and a
 * checked or unchecked look. The look depends on whether the row's position equals the adapter's
 * getSelectedPosition.
 */
package com.cymezo.scooterrecite.vipmall.adapter

import android.annotation.SuppressLint
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.baselib.base.adapter.BaseAdapter
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.CouponBean
import java.util.concurrent.TimeUnit

class CouponAdapter : BaseAdapter<CouponBean, BaseViewHolder>(R.layout.item_coupon_layout) {

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: CouponBean) {
        val cuponTitleTv = holder.getView<TextView>(R.id.couponTitleTv)
        val couponExpTimeTv = holder.getView<TextView>(R.id.couponExpTimeTv)
        val couponCheckImg = holder.getView<ImageView>(R.id.couponCheckImg)

        cuponTitleTv.setText(item.title)
        val now = TimeUtils.millis2Date(System.currentTimeMillis())
        // exp_time is treated as seconds and multiplied by 1000 to get milliseconds.
        val expTime = TimeUtils.millis2Date(item.exp_time.toLong()*1000)
        // toDays truncates, and then one is added. For example, 36 hours left gives 1 + 1 = 2, and
        // 10 hours left gives 0 + 1 = 1.
        val day = TimeUnit.MILLISECONDS.toDays(expTime.time - now.time) + 1
        couponExpTimeTv.setText("（${day}天后过期）")

        // Both branches reset the icon and background, so recycled rows never keep a stale
        // selection look.
        if (getSelectedPosition() == holder.adapterPosition) {
            couponCheckImg.setImageResource(R.mipmap.coupon_checked)
            holder.itemView.setBackgroundResource(R.drawable.bg_corner_coupon_selected)
        } else {
            couponCheckImg.setImageResource(R.mipmap.coupon_unchecked)
            holder.itemView.setBackgroundResource(R.drawable.bg_corner_coupon_unselected)
        }
    }
}
