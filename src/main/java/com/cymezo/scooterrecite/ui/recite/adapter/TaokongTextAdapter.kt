package com.cymezo.scooterrecite.ui.recite.adapter

import android.view.Gravity
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.TextBean
import com.cymezo.scooterrecite.model.bean.TextType

/**
 * The text of the custom-blanks editor, one item per character (or word); selected items are the
 * blanks and show highlighted. Selection changes by tap, or by dragging over a range, where the
 * whole range takes the state opposite to the item the drag began on.
 */
class TaokongTextAdapter : BaseQuickAdapter<TextBean, BaseViewHolder>(R.layout.item_taokong_text_layout) {

    val selectedPositions: MutableList<Int> = mutableListOf()
    private var mAlignCenter = false

    fun setAlignCenter(alignCenter: Boolean) {
        mAlignCenter = alignCenter
        notifyDataSetChanged()
    }

    fun setSelectedPositions(positions: List<Int>) {
        selectedPositions.clear()
        selectedPositions.addAll(positions.distinct())
        notifyDataSetChanged()
    }

    fun onItemClick(position: Int) {
        if (!selectedPositions.remove(position)) selectedPositions.add(position)
        notifyItemChanged(position + headerLayoutCount)
    }

    fun selectRange(start: Int, end: Int, isSelected: Boolean) {
        for (position in minOf(start, end)..maxOf(start, end)) {
            if (isSelected) {
                if (!selectedPositions.contains(position)) selectedPositions.add(position)
            } else {
                selectedPositions.remove(position)
            }
            notifyItemChanged(position + headerLayoutCount)
        }
    }

    fun onSelectionStarted(start: Int) {
        notifyItemChanged(start + headerLayoutCount)
    }

    fun onSelectionFinished(end: Int) {
        notifyItemChanged(end + headerLayoutCount)
    }

    override fun convert(holder: BaseViewHolder, item: TextBean) {
        val textTv = holder.getView<TextView>(R.id.textTv)
        val position = holder.adapterPosition - headerLayoutCount
        when (item.type) {
            TextType.TYPE_DIVIDE, TextType.TYPE_END -> textTv.text = ""
            TextType.TYPE_INDENT -> textTv.text = if (mAlignCenter) "" else "\u3000\u3000"
            else -> textTv.text = item.element
        }
        textTv.gravity = Gravity.CENTER
        val selected = selectedPositions.contains(position)
        textTv.setBackgroundColor(ContextCompat.getColor(context, if (selected) R.color.zh_taokong_selected else R.color.transparent))
    }
}
