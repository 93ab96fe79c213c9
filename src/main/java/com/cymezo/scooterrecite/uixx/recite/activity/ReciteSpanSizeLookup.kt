/*
 * Sizes each grid cell of the recite page from the activity's text list. Text cells get textSpan,
 * and headers and other types get the full row. Indent cells either centre their line or take two
 * text spans. Adapter positions are one ahead of textList indexes.
 */
package com.cymezo.scooterrecite.uixx.recite.activity

import androidx.recyclerview.widget.GridLayoutManager
import com.cymezo.scooterrecite.model.bean.Type
import com.cymezo.scooterrecite.ui.recite.viewmodel.ReciteViewModel

/**
 * 背诵页 RecyclerView 的 SpanSizeLookup 实现。
 */
internal class ReciteSpanSizeLookup(
    private val textSpan: Int,
    private val fullSpan: Int,
    private val activity: XiaoxueReciteMainActivity,
) : GridLayoutManager.SpanSizeLookup() {

    /**
     * Any exception falls into the catch and yields fullSpan. Position 0 reads textList[-1], which
     * throws, so it spans the full row.
     */
    override fun getSpanSize(position: Int): Int {
        return try {
            val textBean = activity.textList[position - 1]
            when (textBean.type) {
                Type.TYPE_TEXT -> textSpan
                Type.TYPE_HEADER -> fullSpan
                Type.TYPE_INDENT -> {
                    val classTextBean = (activity.viewModel as ReciteViewModel).classTextBean.value
                    // A null bean or a null align_center throws here, which also ends in fullSpan.
                    if (classTextBean?.align_center!!) {
                        // 居中时按整行剩余宽度的一半缩进
                        val width = (fullSpan - (activity.viewModel as ReciteViewModel).getLineStr(
                            position,
                            activity.textList
                        ).length * textSpan) / 2
                        // Example: fullSpan 20, textSpan 2 and a 6-character line give (20-12)/2 =
                        // 4. A 12-character line gives -2, so the indent falls back to 4.
                        if (width > 0) width else textSpan * 2
                    } else {
                        textSpan * 2
                    }
                }

                else -> fullSpan
            }

        } catch (e: Throwable) {
            fullSpan
        }
    }
}
