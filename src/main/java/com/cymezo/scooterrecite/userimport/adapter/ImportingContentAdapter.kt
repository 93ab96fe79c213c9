/*
 * Binds UserChapter items into a list with two row layouts, directory rows and chapter rows,
 * picked by each item's itemType. The init block registers one layout per type, and convert then
 * fills whichever layout the item's type selects. Directory rows show a name and a chapter count.
 * Chapter rows show title, summary and a recite badge whose text, color and background depend on
 * recite_amount. An itemType other than the two constants gets no binding in convert.
 */
package com.cymezo.scooterrecite.userimport.adapter

import android.annotation.SuppressLint
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.UserChapter

class ImportingContentAdapter :
    BaseMultiItemQuickAdapter<UserChapter, BaseViewHolder>(null) {

    companion object {
        /**
         * These values must match what UserChapter.itemType returns, since they key both the
         * layout registration and the convert branches.
         */
        const val TYPE_DIR = 0
        const val TYPE_CHAPTER = 1
    }

    init {
        //单条目布局id
        addItemType(TYPE_DIR, R.layout.item_import_content_dir_layout)
        addItemType(TYPE_CHAPTER, R.layout.item_import_content_layout)
    }

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: UserChapter) {
        when (item.itemType) {
            TYPE_DIR -> {
                val dirNameTv = holder.getView<TextView>(R.id.dirNameTv)
                val chapterCountTv = holder.getView<TextView>(R.id.chapterCountTv)

                dirNameTv.setText(item.name)
                // For example, chapter_count 5 is shown as "5篇".
                chapterCountTv.setText(item.chapter_count.toString() + "篇")
            }
            TYPE_CHAPTER -> {
                holder.setText(R.id.titleTv, item.title)
                holder.setText(R.id.summaryTv, item.summary)

                val reciteTimesTv = holder.getView<TextView>(R.id.reciteTimesTv)
                // recite_amount 3 gives "背诵3次" in the accent color with the item_recite
                // background; zero or a negative count gives "未背诵". Both branches set text, color
                // and background, so a recycled row never keeps the previous item's badge style.
                if (item.recite_amount > 0) {
                    reciteTimesTv.setText("背诵" + item.recite_amount.toString() + "次")
                    reciteTimesTv.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
                    reciteTimesTv.setBackground(ContextCompat.getDrawable(context, R.mipmap.item_recite))
                } else {
                    reciteTimesTv.setText("未背诵")
                    reciteTimesTv.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.normalLightTextColor
                        )
                    )
                    reciteTimesTv.setBackground(
                        ContextCompat.getDrawable(
                            context,
                            R.mipmap.item_norecite
                        )
                    )
                }

            }
        }
    }
}
