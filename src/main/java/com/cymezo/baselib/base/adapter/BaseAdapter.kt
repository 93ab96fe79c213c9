package com.cymezo.baselib.base.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** A list adapter that keeps one selected row (-1 for none). */
abstract class BaseAdapter<T, VH : BaseViewHolder>(layoutResId: Int, data: MutableList<T>? = null) :
    BaseQuickAdapter<T, VH>(layoutResId, data) {

    private var selectedPosition = -1

    fun getSelectedPosition(): Int = selectedPosition

    /** Selects the row at position and redraws the rows whose look changes. */
    fun setSelectedPosition(position: Int) {
        val old = selectedPosition
        selectedPosition = position
        // Rows are offset by the header count. With -1 on either side, that side's notify is
        // skipped, so clearing redraws only the old row.
        if (old >= 0) notifyItemChanged(old + headerLayoutCount)
        if (position >= 0) notifyItemChanged(position + headerLayoutCount)
    }
}
