package com.cymezo.scooterrecite.ui.home.adapter

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.Version

/** Textbook editions to choose from; one is selected at a time. */
class ChooseVersionAdapter : BaseQuickAdapter<Version, BaseViewHolder>(R.layout.item_choose_grade_layout) {

    var selectedPosition: Int = -1
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun convert(holder: BaseViewHolder, item: Version) {
        val selected = holder.layoutPosition - headerLayoutCount == selectedPosition
        holder.getView<TextView>(R.id.nameTv).apply {
            text = item.version_name
            isSelected = selected
            setBackgroundResource(if (selected) R.drawable.bg_home_option_selected else R.drawable.bg_home_option)
            setTextColor(if (selected) Color.WHITE else Color.parseColor("#FF333333"))
        }
    }
}
