package com.cymezo.scooterrecite.ui.plan.adapter

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.SearchResponse

/** Search results to add to a plan: the title with the search word marked, and the author. */
class AddChapterSearchAdapter :
    BaseQuickAdapter<SearchResponse.SearchResult, BaseViewHolder>(R.layout.item_add_chapter_search_layout) {

    private var keyword = ""

    fun setKeyword(keyword: String) {
        this.keyword = keyword
    }

    override fun convert(holder: BaseViewHolder, item: SearchResponse.SearchResult) {
        val title = item.classText?.title.orEmpty()
        val text = SpannableString(title)
        var start = if (keyword.isEmpty()) -1 else title.indexOf(keyword)
        while (start >= 0) {
            text.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorAccent)),
                start, start + keyword.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            start = title.indexOf(keyword, start + keyword.length)
        }
        holder.setText(R.id.titleTv, text)
        holder.setText(R.id.authorTv, listOfNotNull(item.classText?.dynasty, item.classText?.author).joinToString(" "))
    }
}
