/*
 * Binds GoodsBean items into VIP plan cards. Each card shows name, bottom tag, a top image loaded
 * from a URL, the discounted price, and a struck-through original price when it applies. The
 * background image switches between selected and unselected forms by comparing the row's position
 * with getSelectedPosition.
 */
package com.cymezo.scooterrecite.vipmall.adapter

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.baselib.base.adapter.BaseAdapter
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.GoodsBean
import com.cymezo.scooterrecite.util.MySpanUtils

class VipAdapter : BaseAdapter<GoodsBean, BaseViewHolder>(R.layout.item_vip) {

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: GoodsBean) {
        val backImg = holder.getView<ImageView>(R.id.backgroundImg)
        val topImg = holder.getView<ImageView>(R.id.topImg)
        val nameTv = holder.getView<TextView>(R.id.nameTv)
        val discountTv = holder.getView<TextView>(R.id.discountTv)
        val highPriceTv = holder.getView<TextView>(R.id.item_priceTv)
        val tagTv = holder.getView<TextView>(R.id.bottomTagTv)

        nameTv.setText(item.name)
        tagTv.setText(item.show_bottom_tag)

        // Glide loads show_top_img_url asynchronously and sets the result into topImg once it is
        // ready.
        Glide.with(context)
            .load(item.show_top_img_url)
            .into(topImg)

        // The amount is divided by 100 with integer division; for example, discount 1800 is shown
        // as "18".
        discountTv.setText((item.discount / 100).toString())
        // The original price is shown only when it is nonzero and differs from the discount. For
        // example, price 3000 is shown as "￥30" with a strikethrough.
        if (item.price != 0 && item.price != item.discount) {
            highPriceTv.setVisibility(View.VISIBLE)
            MySpanUtils.with(highPriceTv).append("￥" + (item.price) / 100).setStrikethrough().create()
        } else {
            highPriceTv.setVisibility(View.GONE)
        }

        if (getSelectedPosition() == holder.adapterPosition) {
            backImg.setImageResource(R.drawable.bg_vip_selected)
        } else {
            backImg.setImageResource(R.drawable.bg_vip_unselected)
        }
    }
}
