/*
 * Runs an English recitation exercise: it loads a chapter's text, splits it into paragraphs of
 * word TextBeans, hides words by a chosen pattern and quizzes the user on the hidden words.
 * convertNewTextListV2 parses the response details as dialogue lines with roles (tag 1) or as
 * plain paragraphs, and fills mClassTextList, which every later step reads. Next, setShowType or
 * setCustomTaokong sets each word's isShow, and only then may initSpellText collect the hidden
 * words to spell. getRandomSpellTextList then hands out answer options one word at a time, while
 * generateSpellReciteResult moves the current position in mReciteResultEntity and records wrong
 * answers. The other calls post server results to LiveData fields or send records, and read
 * counts, sentences and hints off mClassTextList.
 */
package com.cymezo.scooterrecite.ui.recite.viewmodel

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.baselib.ext.request
import com.cymezo.scooterrecite.config.CharData
import com.cymezo.scooterrecite.config.Config
import com.cymezo.scooterrecite.model.bean.Detail
import com.cymezo.scooterrecite.model.bean.EnTextInfo
import com.cymezo.scooterrecite.model.bean.EnglishClassDetailResponse
import com.cymezo.scooterrecite.model.bean.ErrorDetail
import com.cymezo.scooterrecite.model.bean.ParagraphBean
import com.cymezo.scooterrecite.model.bean.RecitePermissionResponse
import com.cymezo.scooterrecite.model.bean.ReciteResultEntity
import com.cymezo.scooterrecite.model.bean.ReciteStatisticsResponse
import com.cymezo.scooterrecite.model.bean.RoleEntity
import com.cymezo.scooterrecite.model.bean.SentenceErrorBean
import com.cymezo.scooterrecite.model.bean.TextBean
import com.cymezo.scooterrecite.model.bean.TextType
import com.cymezo.scooterrecite.network.HTTP_SUCCESS
import com.cymezo.scooterrecite.network.HttpRequestManger
import com.cymezo.scooterrecite.ui.recite.activity.DetailListTypeToken
import com.cymezo.scooterrecite.ui.recite.activity.StringListListTypeToken
import com.cymezo.scooterrecite.ui.recite.dialog.ChooseShowTypeDialog

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Each request call below passes a block that makes the API call, a block that takes its response,
 * and a block that shows a failure toast or does nothing; LiveData fields are set in the response
 * blocks for the screen to observe.
 */
class ReciteEnglishViewModel : BaseViewModel() {
    var startSpellTime = 0L
    var endSpellTime = 0L
    var englishClassTextBean = MutableLiveData<EnglishClassDetailResponse>()
    var reciteStatistics = MutableLiveData<ReciteStatisticsResponse>()
    /**
     * Holds the per-sentence error list loaded by getSentenceReciteResult; it is set only on a
     * success status.
     */
    var sentenceErrorList = MutableLiveData<List<SentenceErrorBean>>()
    /**
     * Filled only by the getReciteStatistics overload that takes a task id, so its observers are
     * not triggered by the overload without one.
     */
    var reciteStatisticsWhenTimeOUt = MutableLiveData<ReciteStatisticsResponse>()
    /**
     * The parsed text that every quiz, hint and count method reads; each convert call clears it
     * and refills it with the paragraphs it returns.
     */
    var mClassTextList: MutableList<ParagraphBean> = mutableListOf()
    /**
     * Hidden words to spell, in text order, built by initSpellText; answers are appended to
     * mInputSpellList in the same order, so input i is the answer to need i.
     */
    private val mNeedSpellList: MutableList<TextBean> = mutableListOf()
    private val mInputSpellList: MutableList<TextBean> = mutableListOf()
    /**
     * Replaced by a fresh entity in initSpellText; holds the current paragraph, word and sentence
     * of the quiz plus the error details added for wrong answers.
     */
    var mReciteResultEntity: ReciteResultEntity? = null
    /**
     * "all" means every role; any other value limits spelling to words of that role and, in
     * dialogue texts (tag 1), keeps the other roles' words shown.
     */
    var mRoleName = "all"
    /**
     * Places the quiz on the needed word after the latest answer. The answer is found by paragraph
     * and word index, not by its text, so a wrong choice still advances. Example: needed words at
     * (p0,w2), (p0,w5), (p1,w0) and last input at (p0,w5) give position p1, word 0, with that
     * word's sentence.
     */
    private fun generateSpellReciteResult(): ReciteResultEntity? {
        // With no hidden word there is nothing to place; the fresh result stays at its start.
        if (mNeedSpellList.isEmpty()) return mReciteResultEntity
        if (mInputSpellList.isEmpty()) {
            // With no input yet, the position points at the first needed word.
            mReciteResultEntity?.current_p_world_index = mNeedSpellList.first().currentWorld
            mReciteResultEntity?.current_paragraph = mNeedSpellList.first().currentParagraph
            mReciteResultEntity?.current_sentence = mNeedSpellList.first().currentSentence
        } else {
            // Only the newest answer is placed; earlier ones were placed on their own calls.
            val inputText = mInputSpellList.last()
            mNeedSpellList.forEachIndexed { index, textBean ->
                if (inputText.currentParagraph == textBean.currentParagraph && inputText.currentWorld == textBean.currentWorld) {
                    // move the position on to the word after the matched one
                    if (index + 1 < mNeedSpellList.size) {
                        mReciteResultEntity?.current_p_world_index = mNeedSpellList[index + 1].currentWorld
                        mReciteResultEntity?.current_paragraph = mNeedSpellList[index + 1].currentParagraph
                        mReciteResultEntity?.current_sentence = mNeedSpellList[index + 1].currentSentence
                    } else if (index + 1 == mNeedSpellList.size) {
                        // Past the last needed word the paragraph moves one beyond the text's last
                        // paragraph, with word and sentence at 0, so getTipText then finds no
                        // later hidden word and returns an empty list.
                        mReciteResultEntity?.current_paragraph = mClassTextList.last().currentParagraph + 1
                        mReciteResultEntity?.current_p_world_index = 0
                        mReciteResultEntity?.current_sentence = 0
                    } else {
                        mReciteResultEntity?.let { it.current_p_world_index = it.current_p_world_index!! + 1 }
                    }
                    // A wrong choice records an error spanning this word's index and the next,
                    // e.g. word 5 gives [5, 6], in its paragraph and sentence.
                    if (textBean.element != inputText.element) {
                        val errorDetail = ErrorDetail().apply {
                            p_world_array = listOf(textBean.currentWorld, textBean.currentWorld + 1)
                            paragraph = textBean.currentParagraph
                            sentence_index = textBean.currentSentence
                        }
                        // With a null error_details list the safe call skips the add, and the
                        // error is not kept.
                        mReciteResultEntity?.error_details?.add(errorDetail)
                    }
                }
            }
        }

        return mReciteResultEntity
    }

    /**
     * Resets the quiz and must run after words are hidden and mClassTextList is filled: it keeps
     * text items that are hidden, are not symbols in Config.allSymbal and belong to the chosen
     * role. The order of paragraphs and words here is the order questions are asked in.
     */
    fun initSpellText() {
        mNeedSpellList.clear()
        mInputSpellList.clear()
        mReciteResultEntity = ReciteResultEntity()
        mClassTextList.forEach { paragraph ->
            if (paragraph.itemType == 0) {
                paragraph.textList?.forEach { textBean ->
                    if (textBean.itemType == TextType.TYPE_TEXT && !textBean.isShow && !Config.allSymbal.contains(textBean.element)) {
                        if (textBean.role == mRoleName || mRoleName == "all") mNeedSpellList.add(textBean)
                    }
                }
            }
        }
    }

    /**
     * Records the given answer, moves the position, then returns four options for the next word:
     * the correct bean plus three decoys from CharData.ENGLISH_CHAR_LIST, shuffled. Call with no
     * argument to get the first set.
     */
    fun getRandomSpellTextList(inputText: TextBean? = null): MutableList<TextBean>? {
        if (inputText != null) {
            mInputSpellList.add(inputText)
        }
        generateSpellReciteResult()
        val result = mutableListOf<TextBean>()
        // Once there are as many answers as needed words the quiz is over and null is returned,
        // though the result entity has already been updated above.
        if (mInputSpellList.size >= mNeedSpellList.size) return null
        // The next question is the needed word at the count of answers so far, e.g. after 2
        // answers it is mNeedSpellList[2].
        val currentAnswer = mNeedSpellList[mInputSpellList.size]
        result.add(currentAnswer)
        // Decoys copy the answer's paragraph, word and sentence, so whichever option is chosen,
        // generateSpellReciteResult matches it to this word and then compares its text. Draws that
        // are symbols or repeat an element already in the list are thrown away.
        while (result.size < 4) {
            val ele = TextBean().apply {
                element = CharData.ENGLISH_CHAR_LIST.random()
                currentWorld = currentAnswer.currentWorld
                currentParagraph = currentAnswer.currentParagraph
                currentSentence = currentAnswer.currentSentence
            }
            if (!Config.allSymbal.contains(ele.element)) {
                if (result.none { it.element == ele.element }) {
                    result.add(ele)
                }
            }
        }
        // Shuffled so the correct option is not always first.
        result.shuffle()
        return result
    }

    /**
     * Suspends and returns the response as it is, with no status check or error handling here; the
     * caller deals with both.
     */
    suspend fun getRecitePermission(chapter_id: Int, isSys: Int, language: Int): RecitePermissionResponse {
        val json = JsonObject().apply {
            addProperty("is_sys", isSys)
            addProperty("chapter_id", chapter_id)
            addProperty("language", language)
        }
        val body = json.toString().toRequestBody("application/json;charset=utf-8".toMediaType())

        return HttpRequestManger.apiService.getRecitePermission(body)
    }

    /**
     * Largest textList size over all paragraphs, placeholder entries included. Sizes 5, 12 and 3
     * give 12; an empty text gives 0.
     */
    fun getParagraphMaxLength(): Int {
        var max = 0
        mClassTextList.forEach {
            if (max.compareTo(it.textList?.size!!) < 0) {
                max = it.textList?.size!!
            }
        }
        return max
    }

    // The statistics of the last English recitation (language 2); with a task id, of that task.
    private fun statisticsBody(isSys: Int, chapter_id: Int, task_id: String?) = JsonObject().apply {
        addProperty("is_sys", isSys)
        addProperty("chapter_id", chapter_id)
        task_id?.let { addProperty("task_id", it) }
        addProperty("details", false)
        addProperty("error_details", true)
        addProperty("language", 2)
    }.toString().toRequestBody("application/json;charset=utf-8".toMediaType())

    /**
     * Without a task id; the result goes to reciteStatistics, a non-success status is ignored and
     * a failure is silent.
     */
    fun getReciteStatistics(isSys: Int, chapter_id: Int) {
        request({ HttpRequestManger.apiService.getReciteResult(statisticsBody(isSys, chapter_id, null)) }, {
            if (it.status == HTTP_SUCCESS) reciteStatistics.value = it
        }, { })
    }

    /**
     * With a task id; the result goes to reciteStatisticsWhenTimeOUt and a failure shows a toast.
     */
    fun getReciteStatistics(isSys: Int, chapter_id: Int, task_id: String) {
        request({ HttpRequestManger.apiService.getReciteResult(statisticsBody(isSys, chapter_id, task_id)) }, {
            if (it.status == HTTP_SUCCESS) reciteStatisticsWhenTimeOUt.value = it
        }, { showToast("获取错误统计失败！") })
    }

    /**
     * Sends the record and ignores the outcome: both result blocks are empty. The last argument is
     * false, where the chapter loads pass true.
     */
    fun addReciteRecord(chapter_id: Int, isSys: Int, language: Int, duration: Int, right_amount: Int, wrong_amount: Int, recite_type: Int) {
        request(
            {
                val json = JsonObject().apply {
                    addProperty("is_sys", isSys)
                    addProperty("chapter_id", chapter_id)
                    addProperty("duration", duration)
                    addProperty("language", language)
                    addProperty("right_amount", right_amount)
                    addProperty("wrong_amount", wrong_amount)
                    addProperty("recite_type", recite_type)
                }
                HttpRequestManger.apiService
                    .addReciteRecord(json.toString().toRequestBody("application/json;charset=utf-8".toMediaType()))
            },
            { }, { }, false
        )
    }

    /**
     * Sets isShow on the words of paragraphList by showType; an unmatched showType leaves the
     * flags as they were. Afterwards, in dialogue texts with a single role chosen, every word of
     * the other roles is shown again, so only the chosen role's words stay hidden.
     */
    fun setShowType(paragraphList: MutableList<ParagraphBean>, showType: Int) {
        // Each word shows with chance 5/11 ((0..10).random() <= 4). If no word to spell ended up
        // hidden, it draws again so the exercise always hides something; text with no words at all
        // would recurse without end.
        fun randomHideWords(list: List<ParagraphBean>) {
            // Turns false only when a real word is hidden; hidden placeholders or symbols do not
            // count.
            var isAllShow = true
            list.forEach { paragraph ->
                if (paragraph.itemType == 0) {
                    paragraph.textList?.forEach { textBean ->
                        val randomShow = (0..10).random()
                        if (randomShow <= 4) {
                            textBean.isShow = true
                        } else {
                            if (textBean.itemType == TextType.TYPE_TEXT && !Config.allSymbal.contains(textBean.element)) isAllShow = false
                            textBean.isShow = false
                        }
                    }
                }
            }
            if (isAllShow) randomHideWords(list)
        }

        when (showType) {
            ChooseShowTypeDialog.TYPE_RANDOM -> {
                //随机叠字
                randomHideWords(paragraphList)
            }

            // Odd sentences show and even ones are hidden: sentence 0 hidden, 1 shown, 2 hidden.
            // Placeholders carry sentence 0, so they are hidden as well.
            ChooseShowTypeDialog.TYPE_INTERVAL -> {
                //隔句叠字
                paragraphList.forEach { paragraph ->
                    if (paragraph.itemType == 0) {
                        paragraph.textList?.forEach { textBean ->
                            textBean.isShow = textBean.currentSentence % 2 == 1
                        }
                    }
                }
            }

            // Shows the word with index 0 (placeholders included, as they carry word 0) and the
            // item right after each sentence mark. It never sets false, so all other items keep
            // the flag they had before.
            ChooseShowTypeDialog.TYPE_FIRST_CHAR -> {
                //首词叠字
                paragraphList.forEach { paragraph ->
                    if (paragraph.itemType == 0) {
                        paragraph.textList?.forEachIndexed { index, textBean ->
                            if (Config.sentenceSymbal.contains(textBean.element)) {
                                // The bound check skips a mark that is the paragraph's last item,
                                // which has no next item to show.
                                if (index < paragraph.textList!!.size - 1)
                                    paragraph.textList!![index + 1].isShow = true
                            }
                            if (textBean.currentWorld == 0) {
                                textBean.isShow = true
                            }
                        }
                    }
                }
            }
        }

        // Role rule: in a dialogue text (tag 1) with one role chosen, the other roles' words are
        // always shown.
        paragraphList.forEach { paragraph ->
            paragraph.takeIf { it.itemType == 0 }?.textList?.forEach { textBean ->
                if (englishClassTextBean.value?.data?.tag == 1 && textBean.role != mRoleName && mRoleName != "all") {
                    textBean.isShow = true
                }
            }
        }
    }


    /**
     * Both chapter loads post to englishClassTextBean, so one observer serves either; this one
     * checks status against HTTP_SUCCESS while getEnglishClassText uses isSuccess().
     */
    fun getUserChapter(id: Int) {
        request({ getUserChapterForEnRequest(id) }, {
            if (it.status == HTTP_SUCCESS) englishClassTextBean.value = it
            else showToast(it.msg)
        }, { showToast("获取文章内容失败！") }, true)
    }

    fun getEnglishClassText(id: Int, needAudio: Boolean = false) {
        request({ getEnglishClassRequest(id) }, {
            if (it.isSuccess()) englishClassTextBean.value = it
            else showToast(it.msg)
        }, { showToast("获取文章内容失败！") }, true)
    }

    /**
     * The details field is serialized back to JSON and parsed with a type token, because its shape
     * depends on tag: a list of Detail for dialogue (tag 1), otherwise a list of string lists.
     * selectedParagraphList only applies to the paragraph form.
     */
    fun convertNewTextListV2(
        classBeanResponse: EnglishClassDetailResponse?, selectedParagraphList: MutableList<Int>? = null
    ): MutableList<ParagraphBean> {
        return if (classBeanResponse?.data?.tag == 1) {
            val detailList: List<Detail> = Gson().fromJson(
                Gson().toJson(
                    classBeanResponse.data?.details
                ), DetailListTypeToken().type
            )
            convertDialogV2(detailList)
        } else {
            val detailList: List<List<String>> = Gson().fromJson(
                Gson().toJson(
                    classBeanResponse?.data?.details
                ), StringListListTypeToken().type
            )
            convertParagraphV2(detailList, selectedParagraphList)
        }
    }

    /**
     * Each dialogue line gives two rows: a TYPE_ROLE header, then a body row (itemType 0) whose
     * list starts with a divide, a role label and a divide, each marked with paragraph index + 1,
     * followed by the line's words marked with index and the line's role.
     */
    private fun convertDialogV2(
        details: List<Detail>
    ): MutableList<ParagraphBean> {
        val paragraphList = mutableListOf<ParagraphBean>()
        details.forEachIndexed { index, detail ->
            paragraphList.add(ParagraphBean(currentParagraph = index, itemType = TextType.TYPE_ROLE, role = detail.role))
            val sb = StringBuilder()
            // The content pieces are joined with no separator, so any spaces between them must
            // already be in the pieces.
            detail.content.forEach {
                sb.append(it)
            }
            var tempSb = StringBuilder()
            var currentWordIndex = 0
            var currentSentenceIndex = 0
            val textList = mutableListOf<TextBean>().apply {
                add(
                    TextBean(
                        element = "",
                        currentWorld = currentWordIndex,
                        currentSentence = currentSentenceIndex,
                        currentParagraph = index + 1,
                        itemType = TextType.TYPE_DIVIDE
                    )
                )
                add(
                    TextBean(
                        element = detail.role,
                        currentWorld = currentWordIndex,
                        currentSentence = currentSentenceIndex,
                        currentParagraph = index + 1,
                        itemType = TextType.TYPE_ROLE
                    )
                )
                add(
                    TextBean(
                        element = "",
                        currentWorld = currentWordIndex,
                        currentSentence = currentSentenceIndex,
                        currentParagraph = index + 1,
                        itemType = TextType.TYPE_DIVIDE
                    )
                )
            }
            for (c in sb.toString()) {
                if (c == ' ') {
                    tempSb.append(c)
                    // A space with nothing before it stays in the buffer and becomes the start of
                    // the next word; this is how " Ok" gets its leading space, and why runs of
                    // spaces make no empty words.
                    if (tempSb.toString() != " ") {
                        textList.add(
                            TextBean(
                                element = tempSb.toString(),
                                currentWorld = currentWordIndex,
                                currentSentence = currentSentenceIndex,
                                currentParagraph = index,
                                role = detail.role
                            )
                        )
                        tempSb = StringBuilder()
                        currentWordIndex++
                    }
                } else if (Config.sentenceSymbal.contains(c.toString())) {
                    textList.add(
                        TextBean(
                            element = tempSb.toString(),
                            currentWorld = currentWordIndex,
                            currentSentence = currentSentenceIndex,
                            currentParagraph = index,
                            role = detail.role
                        )
                    )
                    tempSb = StringBuilder()
                    currentWordIndex++
                    textList.add(
                        TextBean(
                            element = c.toString(),
                            currentWorld = currentWordIndex,
                            currentSentence = currentSentenceIndex,
                            currentParagraph = index,
                            role = detail.role
                        )
                    )
                    currentWordIndex++
                    currentSentenceIndex++
                } else if (c != '\n') {
                    tempSb.append(c)
                }
            }
            // Trailing text with no final space or mark still becomes the last word, with the
            // line's role.
            if (tempSb.isNotEmpty()) {
                textList.add(
                    TextBean(
                        element = tempSb.toString(),
                        currentWorld = currentWordIndex,
                        currentSentence = currentSentenceIndex,
                        currentParagraph = index,
                        role = detail.role
                    )
                )
            }
            paragraphList.add(
                ParagraphBean(currentParagraph = index, itemType = 0, role = detail.role, textList = textList)
            )
        }
        // The dialogue result replaces the whole shared text.
        mClassTextList.clear()
        mClassTextList.addAll(paragraphList)
        return paragraphList
    }

    /**
     * Splits each paragraph into words like convertDialogV2 but without roles, giving one body row
     * per paragraph whose list starts with a divide and an indent placeholder, then keeps only the
     * selected paragraphs if a selection is given.
     */
    private fun convertParagraphV2(detailList: List<List<String>>, selectedParagraphList: List<Int>? = null): MutableList<ParagraphBean> {
        val paragraphList = mutableListOf<ParagraphBean>()
        detailList.forEachIndexed { index, it ->
            val textList = mutableListOf<TextBean>()
            val sb = StringBuilder()
            it.forEach { s ->
                sb.append(s)
            }
            var tempSb = StringBuilder()
            var currentWordIndex = 0
            var currentSentenceIndex = 0
            // add 2 placeholder
            textList.add(
                TextBean(
                    element = "",
                    currentWorld = currentWordIndex,
                    currentSentence = currentSentenceIndex,
                    currentParagraph = index + 1,
                    itemType = TextType.TYPE_DIVIDE
                )
            )
            textList.add(
                TextBean(
                    element = "",
                    currentWorld = currentWordIndex,
                    currentSentence = currentSentenceIndex,
                    currentParagraph = index + 1,
                    itemType = TextType.TYPE_INDENT
                )
            )
            for (c in sb.toString()) {
                if (c == ' ') {
                    tempSb.append(c)
                    if (tempSb.toString() != " ") {
                        textList.add(
                            TextBean(
                                element = tempSb.toString(),
                                currentWorld = currentWordIndex,
                                currentSentence = currentSentenceIndex,
                                currentParagraph = index
                            )
                        )
                        tempSb = StringBuilder()
                        currentWordIndex++
                    }
                } else if (Config.sentenceSymbal.contains(c.toString())) {
                    textList.add(
                        TextBean(
                            element = tempSb.toString(),
                            currentWorld = currentWordIndex,
                            currentSentence = currentSentenceIndex,
                            currentParagraph = index
                        )
                    )
                    tempSb = StringBuilder()
                    currentWordIndex++
                    textList.add(
                        TextBean(
                            element = c.toString(),
                            currentWorld = currentWordIndex,
                            currentSentence = currentSentenceIndex,
                            currentParagraph = index
                        )
                    )
                    currentWordIndex++
                    currentSentenceIndex++
                } else if (c != '\n') {
                    tempSb.append(c)
                }
            }
            if (tempSb.isNotEmpty()) {
                textList.add(
                    TextBean(
                        element = tempSb.toString(),
                        currentWorld = currentWordIndex,
                        currentSentence = currentSentenceIndex,
                        currentParagraph = index
                    )
                )
            }
            paragraphList.add(ParagraphBean(index, 0, "", textList))
        }
        // The filter follows the selection's order and repeats: [2, 0] gives paragraph 2 then 0,
        // an index with no paragraph is skipped, and an empty selection leaves the text empty.
        if (selectedParagraphList != null) {
            val list = mutableListOf<ParagraphBean>()
            selectedParagraphList.forEach { paragraphIndex ->
                paragraphList.forEach {
                    if (it.currentParagraph == paragraphIndex) {
                        list.add(it)
                    }
                }
            }
            mClassTextList.clear()
            mClassTextList.addAll(list)
            return list
        } else {
            mClassTextList.clear()
            mClassTextList.addAll(paragraphList)
            return paragraphList
        }
    }

    /**
     * Returns up to two hidden text words to show as hints, taken in text order; symbols and
     * placeholders are skipped.
     */
    fun getTipText(): MutableList<TextBean> {
        val result = mutableListOf<TextBean>()
        mClassTextList.forEach { paragraph ->
            if (paragraph.itemType == 0) {
                paragraph.textList?.forEach { textBean ->
                    if (textBean.itemType == TextType.TYPE_TEXT) {
                        if (!textBean.isShow) {
                            if (!Config.allSymbal.contains(textBean.element)) {
                                // Tips are the next two hidden words at or after the current
                                // position: later words in the current paragraph, or any word in a
                                // later paragraph. If the result entity is null, the isFutureP
                                // check throws.
                                val isSameP = mReciteResultEntity != null && textBean.currentParagraph == mReciteResultEntity!!.current_paragraph
                                val bigSameW = isSameP && textBean.currentWorld >= mReciteResultEntity!!.current_p_world_index!!
                                val isFutureP = textBean.currentParagraph > mReciteResultEntity!!.current_paragraph!!
                                if (bigSameW || isFutureP) {
                                    result.add(textBean)
                                    if (result.size == 2) return result
                                }
                            }
                        }
                    }
                }
            }
        }
        return result
    }

    /**
     * Counts sentence-mark items in body rows, so a sentence with no closing mark is not counted:
     * "A. B" gives 1 when "." is a mark.
     */
    fun getTotalSentence(): Int {
        var result = 0
        mClassTextList.forEach {
            if (it.itemType == 0) {
                it.textList?.let { list ->
                    if (list.isNotEmpty()) {
                        list.forEach { bean: TextBean ->
                            if (Config.sentenceSymbal.contains(bean.element)) {
                                result++
                            }
                        }
                    }
                }
            }
        }
        return result
    }

    /**
     * Items are picked by the row's paragraph and each item's sentence index; placeholders carry
     * sentence 0, so they come back with the first sentence.
     */
    fun getSentenceTextListV2(sentenceIndex: Int, paragraph: Int): List<TextBean> {
        val result = mutableListOf<TextBean>()
        mClassTextList.forEach {
            if (it.currentParagraph == paragraph) {
                val textList = it.textList ?: return@forEach
                textList.forEach { textBean ->
                    if (textBean.currentSentence == sentenceIndex) result.add(textBean)
                }
            }
        }
        return result
    }


    /**
     * Counts sentences holding at least one wrong or unanswered word, pairing answers by index. A
     * sentence is counted once while its errors come in a row: errors at (p0,s0), (p0,s0), (p0,s1)
     * and (p1,s0) give 3.
     */
    fun getSpellErrorSentenceNum(): Int {
        var result = 0
        var lastIndex = -1
        var lastP = -1
        mNeedSpellList.forEachIndexed { index, bean ->
            if (((index < mInputSpellList.size && mInputSpellList[index].element != bean.element || index >= mInputSpellList.size)) && ((lastIndex != bean.currentSentence && lastP == bean.currentParagraph) || lastP != bean.currentParagraph)) {
                result += 1
                lastIndex = bean.currentSentence
                lastP = bean.currentParagraph
            }
        }
        return result
    }

    /**
     * Gives "all" when nothing or every paragraph is chosen; otherwise the indices are joined with
     * "+" in the given order, e.g. [0, 2, 3] gives "0+2+3".
     */
    fun convertToParagraph(selectedParagraphList :List<Int>) :String{
        var result = ""
        if (selectedParagraphList.isNotEmpty() && selectedParagraphList.size != englishClassTextBean.value?.data?.details!!.size) {
            selectedParagraphList.forEach {
                result = if (result.isEmpty()) "$it"
                else "$result+$it"
            }
        }else{
            result = "all"
        }
       return result
    }

    /**
     * Suspends and returns the response as it is; paragraph and role are sent as the given
     * strings.
     */
    suspend fun getEnTextInfo(chapter_id: Int, isSys: Int, paragraph: String, role: String): EnTextInfo {
        val json = JsonObject().apply {
            addProperty("is_sys", isSys)
            addProperty("chapter_id", chapter_id)
            addProperty("paragraph", paragraph)
            addProperty("role", role)
        }
        val body = json.toString().toRequestBody("application/json;charset=utf-8".toMediaType())
        return HttpRequestManger.apiService.getEnTextInfo(body)
    }

    /**
     * Puts a whole-text entry first, whose sentence count is the sum over all roles (roles with 4
     * and 6 sentences give 10), followed by the roles themselves.
     */
    fun getRoleList(englishClassTextBean :EnglishClassDetailResponse) :List<RoleEntity>{
        val roleList = mutableListOf<RoleEntity>()
        var totalSentence = 0
        englishClassTextBean.data.roles.forEach {
            totalSentence += it.sentence_total
        }
        roleList.add(RoleEntity(totalSentence,"全文背诵"))
        roleList.addAll(englishClassTextBean.data.roles)
        return roleList
    }

    /**
     * Builds the same list as getRoleList, copying the roles into a new list before adding them.
     */
    fun getRoleListForXiaoxue(englishClassTextBean :EnglishClassDetailResponse) :List<RoleEntity>{
        val roleList = mutableListOf<RoleEntity>()
        var totalSentence = 0
        englishClassTextBean.data.roles.forEach {
            totalSentence += it.sentence_total
        }
        roleList.add(RoleEntity(totalSentence,"全文背诵"))
        roleList.addAll(englishClassTextBean.data.roles.toMutableList())
        return roleList
    }


    /**
     * The language argument is fixed at 2 here; a success posts the error list, and any other
     * status shows the server's message.
     */
    fun getSentenceReciteResult(isSys: Int, chapter_id: Int, paragraph: Int, sentence: Int){
        request({ HttpRequestManger.apiService.getSentenceRecordDetail(isSys, chapter_id, paragraph, sentence, 2) },{
            if (it.status == HTTP_SUCCESS) sentenceErrorList.value = it.data
            else showToast(it.msg)
        },{
            showToast("获取单句错误统计失败！")
        })
    }

    /**
     * Shows every item in every row, whatever its type, then hides each item whose paragraph and
     * word index match a selected bean, and finally applies the same role rule as setShowType.
     */
    fun setCustomTaokong(selectTextList: MutableList<TextBean>){
        mClassTextList.forEach { paragraphItem ->
            paragraphItem.textList?.takeIf { it.isNotEmpty() }?.forEach { wordItem ->
                //全部显示
                wordItem.isShow = true
                //选择哪个掏哪个
                selectTextList.forEach { selectItem ->
                    if(selectItem.currentParagraph == wordItem.currentParagraph && selectItem.currentWorld == wordItem.currentWorld){
                        wordItem.isShow = false
                    }
                }
            }
        }

        //只选一个角色
        mClassTextList.forEach { paragraphItem ->
            if (paragraphItem.itemType == 0){
                paragraphItem.textList?.forEach { wordItem ->
                    if (englishClassTextBean.value?.data?.tag == 1 && wordItem.role != mRoleName && mRoleName != "all"){
                        wordItem.isShow = true
                    }
                }
            }
        }
    }

}
