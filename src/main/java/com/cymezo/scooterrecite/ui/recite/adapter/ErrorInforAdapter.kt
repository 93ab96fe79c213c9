/*
 * Renders one numbered line per SentenceErrorBean by rebuilding the shared sentence in mSentence
 * and coloring every character whose index falls inside one of that bean's error ranges.
 * setSentence must run before rows bind; with an empty list a row shows only its number.
 */
package com.cymezo.scooterrecite.ui.recite.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.baselib.base.adapter.BaseAdapter
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.config.Config
import com.cymezo.scooterrecite.model.bean.SentenceErrorBean
import com.cymezo.scooterrecite.model.bean.TextBean
import com.cymezo.scooterrecite.util.MySpanUtils

class ErrorInforAdapter :
    BaseAdapter<SentenceErrorBean, BaseViewHolder>(R.layout.item_error_infor_layout) {
    val errorTextColor by lazy {
        ContextCompat.getColor(context, R.color.textErrorColor)
    }

    private var mSentence: List<TextBean> = emptyList()

    /**
     * Ranges are half-open: a word_index entry [2, 4] marks indices 2 and 3 wrong but not 4. The
     * first matching range ends the search, and no match returns true.
     */
    private fun isCorrect(index: Int, wrongBean: SentenceErrorBean): Boolean {
        var isCorrect: Boolean = true
        wrongBean.word_index.forEach {
            if ((index >= it.first() && index < it.last())) {
                isCorrect = false
                return isCorrect
            }
        }
        return isCorrect
    }

    override fun convert(holder: BaseViewHolder, item: SentenceErrorBean) {
        val textBuilder = MySpanUtils.with(holder.getView<TextView>(R.id.textTv))
        // Position 0 gives the prefix "1.".
        textBuilder.append("${holder.adapterPosition + 1}.")
        // index counts every TextBean, punctuation included, so the error ranges line up with the
        // full sentence even though symbols are skipped.
        for ((index, textBean) in mSentence.withIndex()) {
            //标点符号不显示，错误的字标红
            if (!Config.sentenceSymbal.contains(textBean.element)) {
                textBuilder.append(textBean.element)
                if (!isCorrect(index, item)) {
                    textBuilder.setForegroundColor(errorTextColor)
                }
            }
        }
        textBuilder.create()
    }

    fun setSentence(sentenceList: List<TextBean>) {
        mSentence = sentenceList
    }
}
