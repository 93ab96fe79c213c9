package com.cymezo.scooterrecite.ui.recite.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.baselib.base.adapter.BaseAdapter
import com.cymezo.scooterrecite.R

/**
 * The chapters of a unit, by their ids in unit order, shown as "Recite 1", "Recite 2", ... like the
 * header of the English recite screen; the selected one in the accent colour.
 */
class ChooseReciteUnitAdapter : BaseAdapter<Int, BaseViewHolder>(R.layout.item_choose_recite_unit_layout) {
    override fun convert(holder: BaseViewHolder, item: Int) {
        val position = holder.adapterPosition - headerLayoutCount
        holder.setText(R.id.unitTv, "Recite ${position + 1}")
        holder.setTextColor(
            R.id.unitTv,
            ContextCompat.getColor(context, if (getSelectedPosition() == position) R.color.en_accent_color else R.color.en_text_color)
        )
    }
}
