package com.cymezo.scooterrecite.ui.home.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.ClassTextBean

/** English texts of a textbook: the unit (main title) and the lesson's subtitle. */
class EnglishClassAdapter : BaseQuickAdapter<ClassTextBean, BaseViewHolder>(R.layout.item_teaching_content_layout) {

    override fun convert(holder: BaseViewHolder, item: ClassTextBean) {
        holder.setText(R.id.titleTv, if (item.main_title.isNullOrEmpty()) item.title else item.main_title)
        holder.getView<TextView>(R.id.authorTv).apply {
            text = item.subtitle
            visibility = if (item.subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        holder.setGone(R.id.completedTv, !item.has_completed)
    }
}
