/*
 * Sizes each grid cell from its item's type in the activity's textList: text items take textSpan
 * columns, indent items take a leading offset, and everything else fills the row.
 */
package com.cymezo.scooterrecite.ui.recite.activity

import androidx.recyclerview.widget.GridLayoutManager
import com.cymezo.scooterrecite.model.bean.Type

class TextSpanSizeLookup(
    private val textSpan: Int,
    private val fullSpan: Int,
    private val activity: ReciteMainActivityNew,
) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        return try {
            // Position is offset by one from textList, so position 0 reads index -1, throws, and
            // falls back to fullSpan.
            when (activity.textList[position - 1].type) {
                Type.TYPE_TEXT -> {
                    textSpan
                }
                Type.TYPE_INDENT -> {
                    // Centre the line when align_center is set, otherwise indent by two characters
                    val viewModel = activity.viewModel
                    if (viewModel.classTextBean.value?.align_center!!) {
                        val tempPair =
                            (fullSpan - viewModel.getLineStr(position, activity.textList).length * textSpan) / 2
                        if (tempPair > 0) return tempPair
                    }
                    2 * textSpan
                }
                Type.TYPE_HEADER -> {
                    fullSpan
                }
                else -> {
                    fullSpan
                }
            }
        } catch (e: Throwable) {
            fullSpan
        }
    }
}
