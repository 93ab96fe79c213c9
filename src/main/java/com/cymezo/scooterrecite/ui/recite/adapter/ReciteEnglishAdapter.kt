package com.cymezo.scooterrecite.ui.recite.adapter

import android.annotation.SuppressLint
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.config.Config
import com.cymezo.scooterrecite.model.bean.ParagraphBean
import com.cymezo.scooterrecite.model.bean.ReciteResultEntity
import com.cymezo.scooterrecite.model.bean.ReciteStatisticsResponse
import com.cymezo.scooterrecite.model.bean.TextBean
import com.cymezo.scooterrecite.model.bean.TextType

/**
 * The text of a recite screen (English words, or Chinese characters), one row per paragraph or,
 * for a dialogue, per line with its role row before it.
 *
 * State 0 shows the text; 1 (voice) and 5 (fill-in) are reciting: words before the current
 * position show, wrong ones in the error colour, the others only when shown by the chosen show
 * type or a tip and otherwise as blanks; 3 shows the result, and with statistics each sentence
 * opens its error detail.
 */
class ReciteEnglishAdapter :
    BaseQuickAdapter<ParagraphBean, BaseViewHolder>(R.layout.item_recite_english_layout) {

    private var mState = 0
    private var mTag = 0
    private var mRoleName = "all"
    private var mTextSize: Float? = null
    private var mAlignCenter = false
    private var mReciteResult: ReciteResultEntity? = null
    private var mStatistics: ReciteStatisticsResponse? = null
    private val mTipList = mutableListOf<TextBean>()
    private var mListener: ((paragraph: Int, sentence: Int) -> Unit)? = null

    val state: Int get() = mState

    @SuppressLint("NotifyDataSetChanged")
    fun setState(state: Int) {
        mState = state
        notifyDataSetChanged()
    }

    /** 1: dialogue, otherwise paragraphs. */
    fun setTag(tag: Int) {
        mTag = tag
    }

    /** "all" recites every line; otherwise only the chosen role's lines are recited. */
    @SuppressLint("NotifyDataSetChanged")
    fun setRoleName(roleName: String) {
        mRoleName = roleName
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setTextSize(textSize: Float?) {
        mTextSize = textSize
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setAlignCenter(alignCenter: Boolean?) {
        mAlignCenter = alignCenter == true
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setReciteResult(result: ReciteResultEntity?) {
        mReciteResult = result
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setStatistics(statistics: ReciteStatisticsResponse?) {
        mStatistics = statistics
        notifyDataSetChanged()
    }

    /** Shows the given hidden words until the recitation is reset. */
    @SuppressLint("NotifyDataSetChanged")
    fun setTipText(tipList: List<TextBean>) {
        mTipList.addAll(tipList)
        notifyDataSetChanged()
    }

    /** Forgets the result, the statistics and the tips of the last recitation. */
    @SuppressLint("NotifyDataSetChanged")
    fun reset() {
        mReciteResult = null
        mStatistics = null
        mTipList.clear()
        notifyDataSetChanged()
    }

    fun getShowType(): Int = state

    fun setShowType(showType: Int) = setState(showType)

    fun resetState() = reset()

    fun showTips(tipList: List<TextBean>) = setTipText(tipList)

    /** Called with the paragraph and sentence of a tapped sentence on the result. */
    fun setOnReciteClickListener(listener: (paragraph: Int, sentence: Int) -> Unit) {
        mListener = listener
    }

    private fun isRecited(word: TextBean): Boolean {
        val result = mReciteResult ?: return false
        return word.currentParagraph < result.current_paragraph ||
                (word.currentParagraph == result.current_paragraph && word.currentWorld < result.current_p_world_index)
    }

    private fun isWrong(word: TextBean): Boolean =
        mReciteResult?.error_details?.any { error ->
            val range = error.p_world_array
            error.paragraph == word.currentParagraph && !range.isNullOrEmpty() &&
                    range.first() <= word.currentWorld && word.currentWorld < range.last()
        } == true

    private fun isSymbol(word: TextBean) = Config.allSymbal.contains(word.element.trim())

    // A blank keeps the word's length and spaces, so the line does not move as words appear.
    private fun blank(element: String) = element.map { if (it.isLetterOrDigit()) '_' else it }.joinToString("")

    override fun convert(holder: BaseViewHolder, item: ParagraphBean) {
        val roleTv = holder.getView<TextView>(R.id.roleTv)
        val bodyTv = holder.getView<TextView>(R.id.bodyTv)
        mTextSize?.let { bodyTv.textSize = it }
        bodyTv.gravity = if (mAlignCenter) Gravity.CENTER_HORIZONTAL else Gravity.START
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
        val isOwnLine = mTag != 1 || mRoleName == "all" || item.role == mRoleName

        val normalColor = ContextCompat.getColor(context, R.color.en_text_color)
        val errorColor = ContextCompat.getColor(context, R.color.en_error_color)
        val hideColor = ContextCompat.getColor(context, R.color.en_hide_color)
        val pendingColor = ContextCompat.getColor(context, R.color.en_pending_color)

        val sb = SpannableStringBuilder()
        item.textList?.filter { it.itemType == TextType.TYPE_TEXT }?.forEach { word ->
            val start = sb.length
            var text = word.element
            val color = when {
                !isOwnLine || mState == 0 -> normalColor
                mState == 1 || mState == 5 -> when {
                    isRecited(word) -> if (isWrong(word)) errorColor else normalColor
                    word.isShow || isSymbol(word) || mTipList.any { it === word } -> pendingColor
                    else -> {
                        text = blank(word.element)
                        hideColor
                    }
                }
                else -> when {
                    isWrong(word) -> errorColor
                    mReciteResult != null && !isRecited(word) -> pendingColor
                    else -> normalColor
                }
            }
            sb.append(text)
            sb.setSpan(ForegroundColorSpan(color), start, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            val hasStatistics = mStatistics?.data?.any {
                it.paragraph == word.currentParagraph && it.sentence_index == word.currentSentence
            } == true
            if (mState == 3 && isOwnLine && hasStatistics) {
                sb.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        mListener?.invoke(word.currentParagraph, word.currentSentence)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = color
                        ds.isUnderlineText = false
                    }
                }, start, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        bodyTv.text = sb
        bodyTv.movementMethod = if (mState == 3) LinkMovementMethod.getInstance() else null
    }
}
