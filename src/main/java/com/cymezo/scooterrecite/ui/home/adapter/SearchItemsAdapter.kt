package com.cymezo.scooterrecite.ui.home.adapter

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.SearchResponse

/** Search results: each text's title with the searched words marked, and its author line. */
class SearchItemsAdapter :
    BaseQuickAdapter<SearchResponse.SearchResult, BaseViewHolder>(R.layout.item_teaching_content_layout) {

    private var mKeyWords: String = ""

    fun setKeyWords(keyWords: String) {
        mKeyWords = keyWords
    }

    override fun convert(holder: BaseViewHolder, item: SearchResponse.SearchResult) {
        val text = item.classText
        val title = (if (text?.title.isNullOrEmpty()) text?.main_title else text?.title).orEmpty()
        val span = SpannableString(title)
        if (mKeyWords.isNotEmpty()) {
            var start = title.indexOf(mKeyWords)
            while (start >= 0) {
                span.setSpan(ForegroundColorSpan(Color.parseColor("#FF3F7CF7")), start, start + mKeyWords.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                start = title.indexOf(mKeyWords, start + mKeyWords.length)
            }
        }
        holder.setText(R.id.titleTv, span)
        val author = listOfNotNull(text?.dynasty?.takeIf { it.isNotEmpty() }, text?.author?.takeIf { it.isNotEmpty() })
            .joinToString(" · ")
        holder.setText(R.id.authorTv, author)
        holder.setGone(R.id.authorTv, author.isEmpty())
        holder.setGone(R.id.completedTv, text?.has_completed != true)
    }
}
