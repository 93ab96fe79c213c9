/*
 * Draws each word of a ParagraphBean in its own colour span, based on the recite state, the last
 * socket result and the statistics. isRecited and isWrong compare a word's paragraph and word
 * index with the result. convert picks the colour for each state and, in the result state, adds a
 * tap span to sentences that have statistics. Every setter except setTextTag calls
 * notifyDataSetChanged, so a change repaints all rows.
 */
package com.cymezo.scooterrecite.uixx.recite.adapter

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.ParagraphBean
import com.cymezo.scooterrecite.model.bean.ReciteResultEntity
import com.cymezo.scooterrecite.model.bean.ReciteStatisticsResponse
import com.cymezo.scooterrecite.model.bean.TextBean
import com.cymezo.scooterrecite.model.bean.TextType

/**
 * The English text of the child recite screen, one row per paragraph (or dialogue line with its
 * role). State 0 shows the text, 1 is reciting (words not yet reached are hidden), 3 shows the
 * result: wrong words in the error colour, and with statistics each sentence opens its error
 * detail.
 */
class XiaoxueReciteEnglishAdapter :
    BaseQuickAdapter<ParagraphBean, BaseViewHolder>(R.layout.item_xiaoxue_recite_english_layout) {

    /**
     * Any value other than 0 or 1 is drawn the same way as 3.
     */
    private var mReciteState = 0
    private var mTextTag = 0
    /**
     * Compared with each line's role; "all" matches every line.
     */
    private var mRoleName = "all"
    private var mReciteResultEntity: ReciteResultEntity? = null
    private var mReciteStatisticsResponse: ReciteStatisticsResponse? = null
    private var mListener: ((paragraph: Int, sentence: Int) -> Unit)? = null

    fun getReciteState(): Int = mReciteState

    fun setReciteState(state: Int) {
        mReciteState = state
        notifyDataSetChanged()
    }

    /** 1: dialogue, 2: paragraphs. */
    fun setTextTag(tag: Int) {
        // Does not repaint; rows pick up the tag the next time they are bound.
        mTextTag = tag
    }

    /** "all" recites every line; otherwise only the chosen role's lines are recited. */
    fun setRoleName(roleName: String) {
        mRoleName = roleName
        notifyDataSetChanged()
    }

    fun updateReciteResult(entity: ReciteResultEntity?) {
        mReciteResultEntity = entity
        notifyDataSetChanged()
    }

    fun updateReciteStatistics(response: ReciteStatisticsResponse?) {
        mReciteStatisticsResponse = response
        notifyDataSetChanged()
    }

    fun resetReciteResult() {
        mReciteResultEntity = null
        mReciteStatisticsResponse = null
        notifyDataSetChanged()
    }

    /** Called with the paragraph and sentence of a tapped sentence on the result. */
    fun setOnReciteClickListener(listener: (paragraph: Int, sentence: Int) -> Unit) {
        mListener = listener
    }

    private fun isRecited(word: TextBean): Boolean {
        // Without a result, no word counts as reached.
        val result = mReciteResultEntity ?: return false
        // Paragraph first, then word index: with current_paragraph 2 and current_p_world_index 5,
        // every word of paragraph 1 and the words below 5 in paragraph 2 count as reached, but
        // word 5 does not.
        return word.currentParagraph < result.current_paragraph ||
                (word.currentParagraph == result.current_paragraph && word.currentWorld < result.current_p_world_index)
    }

    private fun isWrong(word: TextBean): Boolean =
        mReciteResultEntity?.error_details?.any { error ->
            val range = error.p_world_array
            // Only the first and last entries of p_world_array count, as a half-open range: [3, 6]
            // marks words 3, 4 and 5 of that paragraph, and an empty or null range marks nothing.
            error.paragraph == word.currentParagraph && !range.isNullOrEmpty() &&
                    range.first() <= word.currentWorld && word.currentWorld < range.last()
        } == true

    override fun convert(holder: BaseViewHolder, item: ParagraphBean) {
        val roleTv = holder.getView<TextView>(R.id.roleTv)
        val bodyTv = holder.getView<TextView>(R.id.bodyTv)
        // In paragraph mode or without a role, a line always counts as the child's own.
        val isDialogue = mTextTag == 1 && !item.role.isNullOrEmpty()
        // The role row of a dialogue line shows only the role.
        if (item.itemType == TextType.TYPE_ROLE) {
            roleTv.visibility = View.VISIBLE
            roleTv.text = item.role
            bodyTv.visibility = View.GONE
            return
        }
        roleTv.visibility = View.GONE
        bodyTv.visibility = View.VISIBLE
        // Lines of other roles are not recited and stay visible.
        val isOwnLine = mRoleName == "all" || !isDialogue || item.role == mRoleName

        val normalColor = ContextCompat.getColor(context, R.color.xiaoxueTextColor)
        val errorColor = ContextCompat.getColor(context, R.color.xiaoxueErrorColor)
        val hideColor = ContextCompat.getColor(context, R.color.xiaoxueHideColor)
        val pendingColor = ContextCompat.getColor(context, R.color.xiaoxuePendingColor)

        val sb = SpannableStringBuilder()
        // Only text items are drawn; other kinds in textList are skipped.
        item.textList?.filter { it.itemType == TextType.TYPE_TEXT }?.forEach { word ->
            val start = sb.length
            sb.append(word.element)
            val color = when {
                !isOwnLine || mReciteState == 0 -> normalColor
                mReciteState == 1 -> when {
                    // Unreached words only show when the show type marks them as shown.
                    !isRecited(word) -> if (word.isShow) normalColor else hideColor
                    isWrong(word) -> errorColor
                    else -> normalColor
                }
                else -> when {
                    // In the result state, words the recitation never reached get the pending
                    // colour; with no result, every word stays normal because isWrong is then
                    // false too.
                    mReciteResultEntity != null && !isRecited(word) -> pendingColor
                    isWrong(word) -> errorColor
                    else -> normalColor
                }
            }
            sb.setSpan(ForegroundColorSpan(color), start, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            val hasStatistics = mReciteStatisticsResponse?.data?.any {
                it.paragraph == word.currentParagraph && it.sentence_index == word.currentSentence
            } == true
            // Tappable only in the result state, on the child's own lines, and for a sentence the
            // statistics list.
            if (mReciteState == 3 && isOwnLine && hasStatistics) {
                sb.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        mListener?.invoke(word.currentParagraph, word.currentSentence)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        // Keeps the word's colour and drops the link underline that ClickableSpan
                        // would otherwise draw.
                        ds.color = color
                        ds.isUnderlineText = false
                    }
                }, start, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        bodyTv.text = sb
        // Taps only reach the spans with this movement method; other states clear it so the rows
        // don't take link taps.
        bodyTv.movementMethod = if (mReciteState == 3) LinkMovementMethod.getInstance() else null
    }
}
