/*
 * Renders each paragraph of a text as a styled span string in a list row, with five colouring
 * schemes picked by mType: plain history, reciting, reading, result detail and error preview.
 * Every entry of ParagraphBean.textList is appended to a MySpanUtils builder and coloured by
 * comparing its paragraph, sentence and word indexes with state set from outside: the recite
 * result (current paragraph, current word index, error ranges), the statistics response, the tips
 * position and the read position. The setters store that state and most then call
 * notifyDataSetChanged, so convert rebuilds every row with the new colours. clearData resets the
 * progress state before a new session; it leaves mType and alignment alone.
 */
package com.cymezo.scooterrecite.uixx.recite.adapter

import android.annotation.SuppressLint
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.u
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.config.Config
import com.cymezo.scooterrecite.model.bean.ErrorDetail
import com.cymezo.scooterrecite.model.bean.ParagraphBean
import com.cymezo.scooterrecite.model.bean.ReciteResultEntity
import com.cymezo.scooterrecite.model.bean.ReciteStatisticsResponse
import com.cymezo.scooterrecite.util.MySpanUtils
import com.cymezo.scooterrecite.util.containStr
import com.cymezo.scooterrecite.view.ReciteTextView

/**
 * isRecordHistory only chooses which layout is registered for item type 0, the only type convert
 * renders.
 */
class XiaoxueReciteTextAdapter(isRecordHistory: Boolean = false) :
    BaseMultiItemQuickAdapter<ParagraphBean, BaseViewHolder>(null) {

    /**
     * Latest recite progress; while it is null, every non-symbol character in or after
     * mCurrentParagraph is treated as not yet reached.
     */
    private var mReciteResultEntity: ReciteResultEntity? = null

    // 这个不为空，文章内容才有高亮字
    private var mReciteStatisticsResponse: ReciteStatisticsResponse? = null
    /**
     * When true, text is centred and reading highlights the whole paragraph instead of a single
     * sentence.
     */
    private var mAlignCenter: Boolean = false

    val normalTextColor: Int by lazy {
        ContextCompat.getColor(context, R.color.normalTextColor)
    }

    val underLineColor: Int by lazy {
        ContextCompat.getColor(context, R.color.underLineColor)
    }

    val errorTextColor: Int by lazy {
        ContextCompat.getColor(context, R.color.textErrorColor)
    }

    val errorTextSuperColor: Int by lazy {
        ContextCompat.getColor(context, R.color.textErrorSuperColor)
    }

    /**
     * Used by the reciting mode to hide characters that have not been recited and are not tips.
     */
    val hideTextColor: Int by lazy {
        ContextCompat.getColor(context, R.color.transparent)
    }

    val tipsTextColor: Int by lazy {
        ContextCompat.getColor(context, R.color.normalLightTextColor)
    }

    val readingTextColor: Int by lazy {
        ContextCompat.getColor(context, R.color.textReadColor)
    }


    // 提示内容信息
    var tipsParagraphIndex: Int = 0
    /**
     * Exclusive upper bound: characters of tipsParagraphIndex whose currentWorld is below this
     * value are shown as tips.
     */
    var tipsPworldIndex: Int = 0
    var mReadSentenceIndex: Int = 0
    var mReadParagraphIndex: Int = 0
    /**
     * Paragraph the recitation has reached; set from the recite result, from the first item in
     * clearData, or 1 when there is none.
     */
    private var mCurrentParagraph: Int = 0

    private var mListener: OnReciteClickListener? = null

    var mType = 0  // 0: 纯文本  1: 背诵  2: 朗读  3: 结果详情  4: 标注错字

    init {
        mCurrentParagraph = 1
        tipsParagraphIndex = 1
        addItemType(
            0, if (isRecordHistory)
                R.layout.item_xiaoxue_recite_layout_for_history else
                R.layout.item_xiaoxue_recite_layout
        )
    }

    interface OnReciteClickListener {
        fun onErrorInfoClick(paragraph: Int, sentenceIndex: Int)
    }


    /**
     * Returns false when index lies in the half-open range [first, last) of any error's
     * p_world_array in the same paragraph. Example: an error with p_world_array [3, 5] in
     * paragraph 2 marks words 3 and 4 of paragraph 2 wrong, but not word 5. A null or empty list
     * gives true, and if reading a range throws, the exception is swallowed and the character
     * counts as correct.
     */
    private fun isCorrect(index: Int, paragraph: Int, errorDetails: List<ErrorDetail>?): Boolean {
        try {
            if (!errorDetails.isNullOrEmpty()) {
                errorDetails.forEach { error ->
                    // 入参的下标落在错误词语的范围之中，并且段落相同，就是错误
                    if (error.p_world_array!!.first() <= index
                        && index < error.p_world_array!!.last()
                        && paragraph == error.paragraph
                    ) {
                        return false
                    }
                }
            }
        } catch (e: Exception) {

        }


        return true
    }

    /**
     * 查看详解页面需要标注出错的字
     */
    private fun setContentEnd(textView: ReciteTextView, paragraph: ParagraphBean) {
        // Detail mode: sentence symbols get a superscript error count from statistics, other
        // characters get result colours and, when statistics cover their sentence, a click span
        // that reports the sentence.
        textView.isShowUnderLine(true)
        val myTextSpan = MySpanUtils.with(textView)
        for (c in paragraph.textList!!) {
            // 如果包含句号需要以上标插入错误数量
            if (c.element.toString().containStr(Config.sentenceSymbal)) {
                // Every statistics entry for this symbol's paragraph and sentence appends its
                // error_total before the symbol itself, so the count sits just ahead of it.
                mReciteStatisticsResponse?.data?.forEach {
                    if (it.paragraph == c.currentParagraph && it.sentence_index == c.currentSentence) {
                        myTextSpan.append(it.error_total.toString())
                            .setFontSize(u.W(10f))
                            .setForegroundColor(errorTextSuperColor)
                            .setSuperscript()

                    }
                }
                myTextSpan.append(c.element)
                    .setForegroundColor(normalTextColor)
                continue
            }
            myTextSpan.append(c.element)
            // Paragraphs before mCurrentParagraph only check error ranges. In the current
            // paragraph, words at or past current_p_world_index are unreached and get the error
            // colour, and so do all later paragraphs. Example: mCurrentParagraph 2, index 10: word
            // 12 of paragraph 2 is error-coloured, word 4 goes through isCorrect, any word of
            // paragraph 3 is error-coloured.
            val cColor = if (c.currentParagraph >= mCurrentParagraph) {
                if (mReciteResultEntity == null ||
                    c.currentWorld >= mReciteResultEntity!!.current_p_world_index!! || c.currentParagraph != mCurrentParagraph
                ) {
                    errorTextColor
                } else {
                    if (isCorrect(
                            c.currentWorld,
                            c.currentParagraph,
                            mReciteResultEntity?.error_details
                        )
                    ) {
                        normalTextColor
                    } else {
                        errorTextColor
                    }
                }
            } else {
                if (isCorrect(
                        c.currentWorld,
                        c.currentParagraph,
                        mReciteResultEntity?.error_details
                    )
                ) {
                    normalTextColor
                } else {
                    errorTextColor
                }
            }
            myTextSpan.setForegroundColor(cColor)
            // Without statistics data no character becomes clickable.
            if (mReciteStatisticsResponse == null || mReciteStatisticsResponse!!.data == null) {
                continue
            }
            mReciteStatisticsResponse?.data?.forEach {
                if (it.sentence_index == c.currentSentence && it.paragraph == c.currentParagraph) {

                    // One click span is set for each matching statistics entry; clicking passes
                    // the paragraph's own currentParagraph with the character's sentence.
                    myTextSpan.setClickSpan(object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            mListener?.onErrorInfoClick(paragraph.currentParagraph, c.currentSentence)

                        }

                        // Overrides ClickableSpan's default link styling, so the character keeps
                        // its computed colour and gets no link underline.
                        override fun updateDrawState(ds: TextPaint) {
                            ds.color = cColor
                            ds.isUnderlineText = false
                        }


                    })

                }
            }


        }
        myTextSpan.create()
    }


    /**
     * Preview mode: same result colouring as the detail mode, with no superscripts or clicks; here
     * the current-paragraph test uses the paragraph's currentParagraph rather than the
     * character's.
     */
    private fun setContentPreview(textView: ReciteTextView, paragraph: ParagraphBean) {
        val myTextSpan = MySpanUtils.with(textView)
        for (c in paragraph.textList!!) {
            myTextSpan.append(c.element)
            val cColor = if (c.element.containStr(Config.sentenceSymbal)) {
                normalTextColor
            } else {
                if (c.currentParagraph >= mCurrentParagraph) {
                    if (mReciteResultEntity == null ||
                        c.currentWorld >= mReciteResultEntity!!.current_p_world_index!! || paragraph.currentParagraph != mCurrentParagraph
                    ) {
                        errorTextColor
                    } else {
                        if (isCorrect(
                                c.currentWorld,
                                c.currentParagraph,
                                mReciteResultEntity?.error_details
                            )
                        ) {
                            normalTextColor
                        } else {
                            errorTextColor
                        }
                    }
                } else {
                    if (isCorrect(
                            c.currentWorld,
                            c.currentParagraph,
                            mReciteResultEntity?.error_details
                        )
                    ) {
                        normalTextColor
                    } else {
                        errorTextColor
                    }
                }
            }
            myTextSpan.setForegroundColor(cColor)
        }
        myTextSpan.create()
    }

    /**
     * History mode appends the text with no per-character colour, relying on the view's text
     * colour.
     */
    private fun setContentHistory(textView: ReciteTextView, paragraph: ParagraphBean) {
        // 不显示下划线，文字统一用普通颜色
        textView.setTextColor(normalTextColor)
        textView.isShowUnderLine(false)
        val myTextSpan = MySpanUtils.with(textView)
        for (c in paragraph.textList!!) {
            myTextSpan.append(c.element)
        }
        myTextSpan.create()
    }

    /**
     * 朗读页面需要标注正在朗读的段落或句子
     */
    private fun setContentReading(textView: ReciteTextView, paragraph: ParagraphBean) {
        val myTextSpan = MySpanUtils.with(textView)
        for (c in paragraph.textList!!) {
            myTextSpan.append(c.element)
            if (c.element.containStr(Config.sentenceSymbal)) {
                myTextSpan.setForegroundColor(normalTextColor)
                continue
            }
            // Reached only for non-symbol characters, so a paragraph made only of sentence symbols
            // keeps whatever underline setting the recycled view had.
            textView.isShowUnderLine(true)
            // Centred layout highlights every character of the read paragraph; otherwise the
            // paragraph and the sentence must both match.
            if (mAlignCenter) {
                // 段落正在阅读，就用readingColor上色、否则用normalColor上色
                if (c.currentParagraph == mReadParagraphIndex) {
                    myTextSpan.setUnderlineColor(readingTextColor)
                    myTextSpan.setForegroundColor(readingTextColor)
                } else {
                    myTextSpan.setUnderlineColor(underLineColor)
                    myTextSpan.setForegroundColor(normalTextColor)
                }
            } else {
                if (c.currentParagraph == mReadParagraphIndex &&
                    c.currentSentence == mReadSentenceIndex
                ) {
                    // 段落和句子正在阅读，就用readingColor上色、否则用normalColor上色
                    myTextSpan.setUnderlineColor(readingTextColor)
                    myTextSpan.setForegroundColor(readingTextColor)
                } else {
                    myTextSpan.setUnderlineColor(underLineColor)
                    myTextSpan.setForegroundColor(normalTextColor)
                }
            }
        }
        myTextSpan.create()
    }


    private fun setContentReciting(textView: ReciteTextView, paragraph: ParagraphBean) {
        // 句号需要显示，并且需要标识当前段落背诵状态
        val myTextSpan = MySpanUtils.with(textView)
        textView.isShowUnderLine(true)
        for (c in paragraph.textList!!) {
            // 如果包含句号，就直接上色，且不隐藏；
            if (c.element.containStr(Config.sentenceSymbal)) {
                myTextSpan.append(c.element).setForegroundColor(normalTextColor)
                continue
            }
            myTextSpan.append(c.element)
            // Same reached/unreached split as the detail mode, but unreached characters are hidden
            // or shown as tips instead of being error-coloured.
            if (c.currentParagraph >= mCurrentParagraph) {
                if (mReciteResultEntity == null ||
                    c.currentWorld >= mReciteResultEntity!!.current_p_world_index!! || c.currentParagraph != mCurrentParagraph
                ) {
                    // 还没有背到的内容，除了提示的字以外都隐藏
                    if (tipsParagraphIndex == c.currentParagraph &&
                        tipsPworldIndex > c.currentWorld
                    ) {
                        myTextSpan.setForegroundColor(tipsTextColor)
                    } else {
                        myTextSpan.setForegroundColor(hideTextColor)
                    }

                } else {
                    if (isCorrect(
                            c.currentWorld,
                            c.currentParagraph,
                            mReciteResultEntity?.error_details
                        )
                    ) {
                        myTextSpan.setForegroundColor(normalTextColor)
                    } else {
                        myTextSpan.setForegroundColor(errorTextColor)
                    }
                }

            } else {
                if (isCorrect(
                        c.currentWorld,
                        c.currentParagraph,
                        mReciteResultEntity?.error_details
                    )
                ) {
                    myTextSpan.setForegroundColor(normalTextColor)
                } else {
                    myTextSpan.setForegroundColor(errorTextColor)
                }

            }
            // Applied after the other colours, so a character flagged isShow is given the normal
            // colour whether it is unreached or wrong.
            if (c.isShow) {
                myTextSpan.setForegroundColor(normalTextColor)
            }
        }
        myTextSpan.create()
    }


    /**
     * Does not refresh the list; rows redraw only on the next notify or bind.
     */
    public fun clearData() {
        tipsParagraphIndex = 1
        tipsPworldIndex = 0
        this.mReciteResultEntity = null
        this.mReciteStatisticsResponse = null
        // Uses the first item's paragraph number so progress starts at the text's real first
        // paragraph; an empty list falls back to 1.
        mCurrentParagraph = if (data.isNotEmpty()) data.first().currentParagraph else 1
        mReadSentenceIndex = 0
        mReadParagraphIndex = 0
    }



    override fun convert(holder: BaseViewHolder, item: ParagraphBean) {
        // Only view type 0 is drawn; rows of other types are left untouched.
        if (holder.itemViewType == 0) {
            val textView = holder.getView<ReciteTextView>(R.id.body_tv)

            if (mAlignCenter) {
                textView.gravity = Gravity.CENTER
            } else {
                textView.gravity = Gravity.CENTER_VERTICAL
            }
            textView.setLineSpacing(u.w(12f).toFloat(), 1f)
            textView.setPadding(0, u.w(12f), 0, 0)

            // An mType outside 0 to 4 writes no text, so a recycled row keeps its previous
            // content.
            when (mType) {
                0 -> {
                    setContentHistory(textView, item)
                }
                1 -> {
                    // 背诵
                    setContentReciting(textView, item)
                }
                2 -> {
                    setContentReading(textView, item)
                }
                3 -> {
                    setContentEnd(textView, item)
                }
                4 -> {
                    setContentPreview(textView, item)
                }
            }
        }
    }


    /**
     * Does not refresh; the gravity and reading highlight change on the next bind.
     */
    public fun setAlignCenter(alignCenter: Boolean) {
        this.mAlignCenter = alignCenter
    }

    /**
     * The sentence and paragraph being read. Both are compared with each character's
     * currentSentence and currentParagraph.
     */
    public fun setReadPosition(sentenceIndex: Int, paragraphIndex: Int) {
        this.mReadSentenceIndex = sentenceIndex
        this.mReadParagraphIndex = paragraphIndex
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setReciteResult(mReciteResultEntity: ReciteResultEntity?) {
        // A null result is ignored, keeping the previous progress and mCurrentParagraph.
        if (mReciteResultEntity != null) {
            this.mReciteResultEntity = mReciteResultEntity
            mCurrentParagraph = mReciteResultEntity.current_paragraph
            notifyDataSetChanged()
        }
    }

    /**
     * Statistics only affect the detail mode: superscript counts and clickable sentences.
     */
    fun setReciteStatistics(mReciteStatisticsResponse: ReciteStatisticsResponse) {
        this.mReciteStatisticsResponse = mReciteStatisticsResponse
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    public fun setStatus(type: Int) {
        this.mType = type
        notifyDataSetChanged()
    }

    // 提示当前背诵位置之后的两个字
    public fun updateTipsPosition() {
        // With a result, tips cover current_p_world_index and the next word of the current
        // paragraph; without one, words below 2 of paragraph 1 become tips.
        if (mReciteResultEntity != null) {
            tipsPworldIndex = mReciteResultEntity!!.current_p_world_index!! + 2
            tipsParagraphIndex = mReciteResultEntity!!.current_paragraph
        } else {
            tipsParagraphIndex = 1
            tipsPworldIndex = 2
        }

        notifyDataSetChanged()
    }

    /**
     * The listener is called only from click spans built in the detail mode.
     */
    fun setOnReciteClickListener(mListener: OnReciteClickListener) {
        this.mListener = mListener
    }
}
