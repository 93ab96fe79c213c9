package com.cymezo.scooterrecite.ui.home.adapter

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.GradeBean

/** Grades (or volumes) to choose from; one is selected at a time. */
class ChooseGradeAdapter : BaseQuickAdapter<GradeBean, BaseViewHolder>(R.layout.item_choose_grade_layout) {

    private var mSelectedPosition = -1

    fun selectPosition(position: Int) {
        mSelectedPosition = position
        notifyDataSetChanged()
    }

    fun selectedPosition(): Int = mSelectedPosition

    override fun convert(holder: BaseViewHolder, item: GradeBean) {
        val selected = holder.layoutPosition - headerLayoutCount == mSelectedPosition
        holder.getView<TextView>(R.id.nameTv).apply {
            text = item.name
            isSelected = selected
            setBackgroundResource(if (selected) R.drawable.bg_home_option_selected else R.drawable.bg_home_option)
            setTextColor(if (selected) Color.WHITE else Color.parseColor("#FF333333"))
        }
    }
}
