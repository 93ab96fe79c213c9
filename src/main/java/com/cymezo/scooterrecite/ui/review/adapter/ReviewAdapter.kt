/*
 * Shows a list of Chapter items as two kinds of rows: review rows and divider rows that name a
 * phase. The init block links each type constant to a layout. convert then fills a row by
 * switching on the holder's view type, which BaseMultiItemQuickAdapter takes from each item's item
 * type. A review row shows a chapter name and a button that shows whether the chapter has been
 * reviewed.
 */
package com.cymezo.scooterrecite.ui.review.adapter

import android.graphics.Color
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.Chapter

class ReviewAdapter : BaseMultiItemQuickAdapter<Chapter, BaseViewHolder>() {

    companion object{
        const val TYPE_REVIEW = 0
        const val TYPE_DIVIDER = 1
    }
    /**
     * convert switches on these same constants, so a new type needs both a layout here and a
     * branch there.
     */
    init {
        addItemType(TYPE_REVIEW, R.layout.item_review_layout)
        addItemType(TYPE_DIVIDER, R.layout.item_review_divider_layout)
    }


    override fun convert(holder: BaseViewHolder, item: Chapter) {
        when (holder.itemViewType) {
            TYPE_REVIEW -> {
                val nameTv = holder.getView<TextView>(R.id.nameTv)
                val goReviewTv = holder.getView<TextView>(R.id.goReviewTv)
                // The name falls back in order: title if it is non-empty, else main_title, and if
                // that is also null or empty, subtitle. For example, title "" and main_title null
                // give subtitle.
                nameTv.text = if(item.title.isNullOrEmpty()) {
                    item.main_title
                } else {
                    item.title
                }.run {
                    if (this.isNullOrEmpty()) {
                        item.subtitle
                    } else {
                        this
                    }
                }
                //处理已复习和去复习两种情况
                if(item.has_reviewed){
                    goReviewTv.text = "已复习"
                    goReviewTv.setBackgroundResource(R.drawable.bg_go_review_grey)
                    // The colour has eight hex digits, so parseColor reads it as ARGB, with the
                    // first pair as alpha, which makes the text translucent.
                    goReviewTv.setTextColor(Color.parseColor("#33303133"))
                }
                else{
                    goReviewTv.text = "去复习"
                    goReviewTv.setBackgroundResource(R.drawable.bg_go_review)
                    // context is the adapter's context from the library, used to resolve the
                    // colour resource.
                    goReviewTv.setTextColor(ContextCompat.getColor(context, R.color.white))
                }
            }
            TYPE_DIVIDER -> {
                val nameTv = holder.getView<TextView>(R.id.nameTv)
                // A divider row shows only the chapter's phase, and the title fields are ignored.
                nameTv.text = item.phase
            }
        }
    }

}
