package com.cymezo.scooterrecite.ui.home.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.scooterrecite.R

/** Earlier search terms. */
class SearchHistoryAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_search_history_layout) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.nameTv, item)
    }
}
