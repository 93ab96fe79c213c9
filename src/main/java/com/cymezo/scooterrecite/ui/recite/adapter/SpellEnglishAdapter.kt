package com.cymezo.scooterrecite.ui.recite.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.TextBean

/**
 * The word choices of English fill-in reciting: the right word for the current blank and three
 * others; a tap answers the blank.
 */
class SpellEnglishAdapter : BaseQuickAdapter<TextBean, BaseViewHolder>(R.layout.item_spell_english_layout) {
    override fun convert(holder: BaseViewHolder, item: TextBean) {
        holder.setText(R.id.wordTv, item.element.trim())
    }
}
