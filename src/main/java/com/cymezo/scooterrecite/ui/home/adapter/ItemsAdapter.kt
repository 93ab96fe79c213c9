package com.cymezo.scooterrecite.ui.home.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.ClassTextBean

/** The catalogue of a list: one line per text (its title, or an English unit's main title). */
class ItemsAdapter : BaseQuickAdapter<ClassTextBean, BaseViewHolder>(R.layout.item_search_history_layout) {

    override fun convert(holder: BaseViewHolder, item: ClassTextBean) {
        holder.setText(R.id.nameTv, if (item.title.isNullOrEmpty()) item.main_title else item.title)
    }
}
