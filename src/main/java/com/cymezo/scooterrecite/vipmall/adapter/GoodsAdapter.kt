/*
 * Binds GoodsBean items into product rows. Each row shows name, description, an optional tag
 * button and the discounted price. The original price is shown struck through only when it is
 * nonzero and differs from the discount. The divider line is hidden on the last row.
 */
package com.cymezo.scooterrecite.vipmall.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.button.MaterialButton
import com.cymezo.baselib.base.adapter.BaseAdapter
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.GoodsBean
import com.cymezo.scooterrecite.util.MySpanUtils

class GoodsAdapter :
    BaseAdapter<GoodsBean, BaseViewHolder>(R.layout.item_goods_info) {

    private var isFirst = false

    override fun convert(holder: BaseViewHolder, item: GoodsBean) {

        val nameTv = holder.getView<TextView>(R.id.nameTv)
        val descTv = holder.getView<TextView>(R.id.descTv)
        val tagBtn = holder.getView<MaterialButton>(R.id.tagBtn)
        val discountTv = holder.getView<TextView>(R.id.discountTv)
        val norPriceTv = holder.getView<TextView>(R.id.norPriceTv)
        val line = holder.getView<View>(R.id.line)

        nameTv.setText(item.name)
        descTv.setText(item.description)
        // An empty tag makes the button INVISIBLE rather than GONE, so the button keeps its space
        // in the layout.
        if (item.tag.length > 0) {
            tagBtn.setText(item.tag)
            tagBtn.setVisibility(View.VISIBLE)
        } else {
            tagBtn.setVisibility(View.INVISIBLE)
        }

        // The amount is divided by 100 with integer division; for example, discount 2500 is shown
        // as "25".
        discountTv.setText((item.discount / 100).toString())

        if (item.price == 0 || item.price == item.discount) {
            norPriceTv.setVisibility(View.GONE)
        } else {
            norPriceTv.setVisibility(View.VISIBLE)
            // The division binds before the concatenation, so price 3000 becomes "￥30".
            MySpanUtils.with(norPriceTv).append("￥" + (item.price) / 100).setStrikethrough().create()
        }

        // Only the row at the last data index hides its divider.
        if (data.size - 1 == holder.adapterPosition) {
            line.setVisibility(View.GONE)
        } else {
            line.setVisibility(View.VISIBLE)
        }
    }

    public fun setIsFirst(isFirst: Boolean) {
        this.isFirst = isFirst
    }
}
