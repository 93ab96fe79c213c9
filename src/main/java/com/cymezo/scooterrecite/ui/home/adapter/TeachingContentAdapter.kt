package com.cymezo.scooterrecite.ui.home.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.ClassTextBean

/** Chinese texts of a list: title, author line and whether it was recited to the end. */
class TeachingContentAdapter : BaseQuickAdapter<ClassTextBean, BaseViewHolder>(R.layout.item_teaching_content_layout) {

    override fun convert(holder: BaseViewHolder, item: ClassTextBean) {
        holder.setText(R.id.titleTv, if (item.title.isNullOrEmpty()) item.main_title else item.title)
        val author = listOfNotNull(item.dynasty?.takeIf { it.isNotEmpty() }, item.author?.takeIf { it.isNotEmpty() })
            .joinToString(" · ")
        holder.getView<TextView>(R.id.authorTv).apply {
            text = author
            visibility = if (author.isEmpty()) View.GONE else View.VISIBLE
        }
        holder.setGone(R.id.completedTv, !item.has_completed)
    }
}
