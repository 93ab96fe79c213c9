package com.cymezo.scooterrecite.ui.recite.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.TextBean

/**
 * The character choices of Chinese fill-in reciting: the right character for the current blank
 * and four others; a tap answers the blank.
 */
class SpellAdapter : BaseQuickAdapter<TextBean, BaseViewHolder>(R.layout.item_spell_layout) {
    override fun convert(holder: BaseViewHolder, item: TextBean) {
        holder.setText(R.id.spellTv, item.element)
    }
}
