/*
 * Lists folders with their text counts and a checkbox each. At most one position is selected, and
 * convert compares that position with each row's layout position to choose the checked or
 * unchecked image.
 */
package com.cymezo.scooterrecite.ui.userImport.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.UserChapterResponse

/** The folders a text can be moved to; one of them is selected (-1 for none). */
class DirAdapter : BaseQuickAdapter<UserChapterResponse.Dir, BaseViewHolder>(R.layout.item_dir_layout) {

    /**
     * Only setDirs and selectItem change this value. setDirs resets it to -1 before the new list
     * binds, so no row of a fresh list appears checked.
     */
    var selectedPosition = -1
        private set

    fun setDirs(dirs: List<UserChapterResponse.Dir>) {
        selectedPosition = -1
        setList(dirs)
    }

    /**
     * Only the old and new rows are rebound. Example: selecting 2 and then 5 redraws row 2
     * unchecked and row 5 checked; the first selection, coming from -1, redraws only the new row.
     */
    fun selectItem(position: Int) {
        val old = selectedPosition
        selectedPosition = position
        if (old >= 0) notifyItemChanged(old)
        notifyItemChanged(position)
    }

    override fun convert(holder: BaseViewHolder, item: UserChapterResponse.Dir) {
        holder.setText(R.id.dirNameTv, item.name)
        holder.setText(R.id.chapterCountTv, "${item.chapter_count}篇")
        holder.setImageResource(
            R.id.checkImg,
            if (holder.layoutPosition == selectedPosition) R.mipmap.checkbox_checked else R.mipmap.checkbox_unchecked
        )
    }
}
