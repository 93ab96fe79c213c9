/*
 * Holds the state of a Chinese text recitation screen. It fetches a chapter's text and recite
 * statistics over the network and posts them to LiveData. It splits the text into one TextBean per
 * character, grouped into ParagraphBeans, and decides which characters are shown or hidden.
 * convertNewTextListV2 fills mClassTextList, which the length, sentence and custom-hiding helpers
 * then read or change. For dictation, initSpellText must run after visibility is set, since it
 * gathers the hidden characters. Each getRandomSpellTextList call then records one answer,
 * advances reciteResult and offers five candidates for the next hidden character.
 */
package com.cymezo.scooterrecite.ui.recite.viewmodel

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.baselib.ext.request
import com.cymezo.scooterrecite.config.CharData
import com.cymezo.scooterrecite.config.Config
import com.cymezo.scooterrecite.model.bean.ClassTextBean
import com.cymezo.scooterrecite.model.bean.ErrorDetail
import com.cymezo.scooterrecite.model.bean.ParagraphBean
import com.cymezo.scooterrecite.model.bean.RecitePermissionResponse
import com.cymezo.scooterrecite.model.bean.ReciteResultEntity
import com.cymezo.scooterrecite.model.bean.ReciteStatisticsResponse
import com.cymezo.scooterrecite.model.bean.SentenceErrorBean
import com.cymezo.scooterrecite.model.bean.TextBean
import com.cymezo.scooterrecite.model.bean.TextType
import com.cymezo.scooterrecite.network.HTTP_SUCCESS
import com.cymezo.scooterrecite.network.HttpRequestManger
import com.cymezo.scooterrecite.ui.recite.dialog.ChooseShowTypeDialog
import com.cymezo.scooterrecite.util.containStr
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

class ReciteChineseViewModel : BaseViewModel() {

    /**
     * Paragraphs of the current text; convertNewTextListV2 replaces its contents on every call,
     * and setCustomTaokong and the dictation methods read it.
     */
    var mClassTextList: MutableList<ParagraphBean> = mutableListOf()
    /**
     * Receives the raw chapter from getUserChapter or getClassText; convertToParagraph compares
     * its details count with a selection.
     */
    var classTextBean: MutableLiveData<ClassTextBean?> = MutableLiveData()
    /**
     * Hidden, non-symbol text characters in reading order, gathered by initSpellText;
     * mInputSpellList holds the user's answers and is matched against it by index.
     */
    private val mNeedSpellList = mutableListOf<TextBean>()
    private val mInputSpellList = mutableListOf<TextBean>()
    var startSpellTime: Long = 0
    var endSpellTime: Long = 0
    /**
     * Current dictation position and error list; initSpellText replaces it with a fresh entity and
     * generateSpellReciteResult advances it.
     */
    private var reciteResult: ReciteResultEntity? = null

    var reciteStatistics: MutableLiveData<ReciteStatisticsResponse> = MutableLiveData()
    /**
     * Filled only by the getReciteStatistics overload that takes a task_id, so observers can tell
     * the two requests apart.
     */
    var reciteStatisticsWhenTimeOUt: MutableLiveData<ReciteStatisticsResponse> = MutableLiveData()

    //单句统计结果
    var sentenceErrorList: MutableLiveData<List<SentenceErrorBean>> = MutableLiveData()

    /**
     * Setting this replaces the entity that getTipText and generateSpellReciteResult read and
     * update.
     */
    var mReciteResultEntity: ReciteResultEntity?
        get() = reciteResult
        set(value) {
            reciteResult = value
        }

    /**
     * Counts the items, across all paragraphs, whose element is in Config.sentenceSymbal; every
     * paragraph must have a non-null textList.
     */
    fun getTotalSentence(): Int {
        var totalSentence = 0
        mClassTextList.forEach {
            it.textList!!.forEach { bean ->
                if (Config.sentenceSymbal.contains(bean.element)) {
                    totalSentence++
                }
            }
        }
        return totalSentence
    }

    /**
     * Returns up to two hidden, non-symbol text characters at or after the dictation position in
     * reciteResult. Because && binds tighter than ||, a character qualifies if it is in the
     * current paragraph at a world index not below current_p_world_index, or in any later
     * paragraph. With the position at paragraph 2, world 5, paragraph 2 world 5 qualifies but
     * world 4 does not. Expects reciteResult to be set, as initSpellText does.
     */
    fun getTipText(): List<TextBean> {
        val spellTextList = mutableListOf<TextBean>()
        //取两个选字内容
        for (paragraph in mClassTextList) {
            for (world in paragraph.textList!!) {
                if (world.itemType == TextType.TYPE_TEXT && !world.isShow && !Config.allSymbal.contains(world.element)) {
                    if (world.currentParagraph == reciteResult?.current_paragraph && world.currentWorld >= reciteResult?.current_p_world_index!! || world.currentParagraph > reciteResult?.current_paragraph!!) {
                        spellTextList.add(world)
                        if (spellTextList.size == 2) {
                            return spellTextList
                        }
                    }
                }
            }
        }
        return spellTextList
    }

    //获取需要默写的内容
    fun initSpellText() {
        // Both lists and the result are reset so a new round starts again from the first hidden
        // character.
        mNeedSpellList.clear()
        mInputSpellList.clear()
        reciteResult = ReciteResultEntity()
        mClassTextList.forEach { paragraph ->
            paragraph.textList!!.forEach { world ->
                if (world.itemType == TextType.TYPE_TEXT && !world.isShow && !Config.allSymbal.contains(world.element)
                ) {
                    // Items are added in paragraph and character order; getRandomSpellTextList
                    // relies on this when it takes mNeedSpellList[mInputSpellList.size] as the
                    // next expected character.
                    mNeedSpellList.add(world)
                }
            }

        }

    }

    /**
     * On success posts the chapter and, unlike getClassText, dismisses the loading indicator
     * itself. A non-success status shows the server message, and a failed request shows a fixed
     * toast.
     */
    fun getUserChapter(id: Int) {
        request({
            HttpRequestManger.apiService.getUserChapter(id)
        }, {
            if (HTTP_SUCCESS == it.status) {
                classTextBean.postValue(it.data)
                dismissLoading()
            } else {
                showToast(it.msg)
            }
        }, {
            showToast("获取文章内容失败！")
        }, true)
    }

    /**
     * Same flow as getUserChapter, passing needAudio through to the API.
     */
    fun getClassText(id: Int, needAudio: Boolean = false) {
        request({
            HttpRequestManger.apiService.getClassText(id, needAudio)
        }, {
            if (HTTP_SUCCESS == it.status) {
                classTextBean.postValue(it.data)
            } else {
                showToast(it.msg)
            }
        }, {
            showToast("获取文章内容失败！")
        }, true)
    }

    /**
     * Requests error details but not full details. A non-success status and a failed request are
     * both ignored, so this call posts only successful responses.
     */
    fun getReciteStatistics(isSys: Int, chapter_id: Int) {
        request({
            val json = JsonObject().apply {
                addProperty("is_sys", isSys)
                addProperty("chapter_id", chapter_id)
                addProperty("details", false)
                addProperty("error_details", true)
            }
            val jsonString = json.toString()
            val req = jsonString.toRequestBody("application/json;charset=utf-8".toMediaType())
            HttpRequestManger.apiService.getReciteResult(req)
        }, {
            if (HTTP_SUCCESS == it.status) {
                reciteStatistics.postValue(it)
            }
        }, {})
    }

    /**
     * Same body plus task_id. Results go to reciteStatisticsWhenTimeOUt, and a failed request
     * shows a toast.
     */
    fun getReciteStatistics(isSys: Int, chapter_id: Int, task_id: String) {
        request({
            val json = JsonObject().apply {
                addProperty("is_sys", isSys)
                addProperty("chapter_id", chapter_id)
                addProperty("task_id", task_id)
                addProperty("details", false)
                addProperty("error_details", true)
            }
            val jsonString = json.toString()
            val req = jsonString.toRequestBody("application/json;charset=utf-8".toMediaType())
            HttpRequestManger.apiService.getReciteResult(req)
        }, {
            if (HTTP_SUCCESS == it.status) {
                reciteStatisticsWhenTimeOUt.postValue(it)
            }
        }, {
            showToast("获取错误统计失败！")
        })
    }

    /**
     * Not wrapped in request, so it must run in a coroutine, and any network exception reaches the
     * caller.
     */
    suspend fun getRecitePermission(chapter_id: Int, isSys: Int, language: Int): RecitePermissionResponse {
        val json = JsonObject().apply {
            addProperty("is_sys", isSys)
            addProperty("chapter_id", chapter_id)
            addProperty("language", language)
        }
        val jsonString = json.toString()
        val req = jsonString.toRequestBody("application/json;charset=utf-8".toMediaType())
        return HttpRequestManger.apiService.getRecitePermission(req)
    }

    /**
     * Posts the per-sentence error list to sentenceErrorList on success.
     */
    fun getSentenceReciteResult(isSys: Int, chapter_id: Int, paragraph: Int, sentence: Int) {
        request({ HttpRequestManger.apiService.getSentenceRecordDetail(isSys, chapter_id, paragraph, sentence, 1) }, {
            if (HTTP_SUCCESS == it.status) {
                sentenceErrorList.postValue(it.data)
            } else {
                showToast(it.msg)
            }
        }, {
            showToast("获取单句错误统计失败！")
        })
    }


    /**
     * Sets isShow on the list passed in, not on mClassTextList; a show type that matches no branch
     * changes nothing.
     */
    fun setShowType(paragraphList: List<ParagraphBean>, showType: Int) {
        when (showType) {
            ChooseShowTypeDialog.TYPE_RANDOM -> {
                randomizeVisibility(paragraphList)
            }
            // Items in odd sentences are shown and items in even sentences are hidden: sentence 0
            // is hidden, 1 shown, 2 hidden. Divider and indent items carry sentence 0, so they are
            // hidden too.
            ChooseShowTypeDialog.TYPE_INTERVAL -> {
                paragraphList.forEach { paragraph ->
                    paragraph.textList!!.forEach { world ->
                        world.isShow = world.currentSentence % 2 == 1
                    }
                }
            }
            ChooseShowTypeDialog.TYPE_FIRST_CHAR -> {
                paragraphList.forEach {
                    val textList=it.textList
                    // Only sets flags to true, so items already visible stay visible. With items
                    // [divider, indent, A, B, 。, C], A is shown for having world index 0, and so
                    // are the divider and indent. C is shown for following 。. The size check stops
                    // index+1 running past the end when a symbol is the last item.
                    textList!!.forEachIndexed{index, world ->
                        if (Config.sentenceSymbal.contains(world.element) && index < textList.size - 1) {
                            textList[index+1].isShow=true
                        }
                        if (world.currentWorld == 0) {
                            world.isShow = true
                        }
                    }

                }
            }
        }
    }

    /**
     * Each item is shown with probability 5/11, since values 0..4 out of 0..10 are shown. The call
     * repeats until at least one character to spell is hidden; an empty list, or one where no
     * paragraph has such a character, recurses without end.
     */
    private fun randomizeVisibility(paragraphList: List<ParagraphBean>) {
        var hasHiddenItem = false

        for (paragraph in paragraphList) {
            for (world in paragraph.textList!!) {
                val random = (0..10).random()
                world.isShow = random <= 4
                // Only hidden, non-symbol TYPE_TEXT items count, since those are what
                // initSpellText collects for dictation.
                if (!world.isShow && world.itemType == TextType.TYPE_TEXT && !Config.allSymbal.contains(world.element)) {
                    hasHiddenItem = true
                }
            }
        }
        // we must guarantee that there are some hidden items to be show
        if (!hasHiddenItem) {
            randomizeVisibility(paragraphList)
        }

    }


    /**
     * 获取段落中指定句子的字数
     */
    fun getSentenceLength(
        sentenceIndex: Int, paragraph: Int, mClassTextList: List<ParagraphBean>
    ): Int {
        // Counts every item of the paragraph with this sentence index, including punctuation and
        // the end marker. For sentence 0 this also includes the divider and indent items. The
        // parameter shadows the field of the same name.
        var size = 0
        for (paragraphBean in mClassTextList) {
            if (paragraphBean.currentParagraph == paragraph) {
                paragraphBean.textList?.let {
                    for (textBean in it) {
                        if (textBean.currentSentence == sentenceIndex) {
                            size++
                        }
                    }

                }
            }
        }
        return size
    }

    /**
     * 获取段落中指定句子的文字
     */
    fun getSentenceTextListV2(
        sentenceIndex: Int, paragraph: Int, mClassTextList: List<ParagraphBean>
    ): List<TextBean> {
        // Same filter as getSentenceLength, returning the matching items instead of their count.
        val list = mutableListOf<TextBean>()
        for (paragraphBean in mClassTextList) {
            if (paragraphBean.currentParagraph == paragraph) {
                paragraphBean.textList?.let {
                    for (textBean in it) {
                        if (textBean.currentSentence == sentenceIndex) {
                            list.add(textBean)
                        }
                    }

                }
            }
        }
        return list
    }

    /**
     *  获取文章段落长度
     */
    fun getParagraphLength(paragraph: Int, mClassTextList: List<ParagraphBean>): Int {
        // Size of the first paragraph with this number, including its divider, indent and
        // end-marker items; 0 when none matches.
        for (paragraphBean in mClassTextList) {
            if (paragraphBean.currentParagraph == paragraph) {
                return paragraphBean.textList!!.size
            }
        }
        return 0
    }


    /**
     * 获取最长段落的长度
     */
    fun getParagraphMaxLength(): Int {
        // Returns 0 for an empty mClassTextList.
        var max = 0
        for (paragraphBean in mClassTextList) {
            val size = paragraphBean.textList!!.size
            if (size > max) {
                max = size
            }
        }
        return max
    }

    /**
     * Makes every item visible, then hides each one whose paragraph and world index equal a
     * selected item's. Divider and indent items also have world index 0, so they match whenever a
     * paragraph's first character is selected.
     */
    fun setCustomTaokong(selectTextList: List<TextBean>) {
        mClassTextList.forEach { bean ->
            bean.textList?.forEach { textBean ->
                if (!bean.textList.isNullOrEmpty()) {
                    textBean.isShow = true

                    selectTextList.forEach { selectBean ->
                        if (selectBean.currentParagraph == textBean.currentParagraph && selectBean.currentWorld == textBean.currentWorld) {
                            textBean.isShow = false
                        }
                    }
                }


            }
        }
    }

    /**
     * Paragraphs are numbered from 1: the prefix ++ at the divider gives the divider and all later
     * items index+1. For details [["ab。c"]], with 。 in Config.sentenceSymbal, the items are
     * divider and indent (world 0, sentence 0), a(0,0), b(1,0), 。(2,0) and c(3,1). A "\n" end item
     * at world 4, sentence 1 follows.
     */
    fun convertNewTextListV2(
        classTextBean: ClassTextBean?, selectedParagraphList: List<Int>? = null
    ): List<ParagraphBean> {
        val list = mutableListOf<ParagraphBean>()
        // A null classTextBean or null details makes the !! throw.
        classTextBean?.details?.withIndex()!!.forEach { indexedValue ->
            var currentIndex = indexedValue.index
            val detail: List<String> = indexedValue.value
            val textBeanList = mutableListOf<TextBean>()
            // Collect all characters to a single string first
            val detailStr = StringBuilder().apply {
                detail.forEach { paragraph ->
                    paragraph.toCharArray().forEach { ch ->
                        append(ch)
                    }
                }
            }

            var currentWorldIndex = 0
            var currentSentenceIndex = 0
            textBeanList.add(TextBean("", 0, 0, ++currentIndex, type = TextType.TYPE_DIVIDE))
            // Centred texts get no indent item.
            if (!classTextBean.align_center) {
                textBeanList.add(TextBean("", 0, 0, currentIndex, type = TextType.TYPE_INDENT))
            }

            detailStr.forEach { char ->
                textBeanList.add(
                    TextBean(char.toString(), currentWorldIndex, currentSentenceIndex, currentIndex))
                // The sentence index rises only after the symbol is stored, so a symbol belongs to
                // the sentence it ends.
                currentWorldIndex++
                if (char.toString().containStr(Config.sentenceSymbal)) {
                    currentSentenceIndex++
                }
            }
            // An end marker is added only when the paragraph does not already end in a sentence
            // symbol.
            if (!Config.sentenceSymbal.contains(textBeanList.last().element)) {
                textBeanList.add(
                    TextBean("\n", currentWorldIndex, currentSentenceIndex, currentIndex, type = TextType.TYPE_END))
            }
            list.add(ParagraphBean(currentIndex, 0, "", textBeanList))
        }

        // Filter selected paragraphs if provided
        if (selectedParagraphList != null) {
            // Output follows the order of selectedParagraphList, matched against the 1-based
            // paragraph numbers. A repeated number adds its paragraph twice, and a number with no
            // paragraph adds nothing.
            val filteredList = mutableListOf<ParagraphBean>()
            selectedParagraphList.forEach { selectedIndex ->
                list.forEach {
                    if (it.currentParagraph == selectedIndex) {
                        filteredList.add(it)
                    }
                }
            }
            // In both branches mClassTextList is replaced by the returned list.
            mClassTextList.clear()
            mClassTextList.addAll(filteredList)
            return filteredList
        }
        mClassTextList.clear()
        mClassTextList.addAll(list)
        return list
    }

    /**
     * Walks the hidden characters alongside the answers by index. A wrong or missing answer counts
     * its sentence once, unless the last counted error was the same sentence in the same
     * paragraph. Example: the hidden characters are a and b (sentence 0) and c (sentence 1), and
     * the answers are x and b. The answer x for a counts sentence 0, and b matches. c has no
     * answer and counts sentence 1, giving 2.
     */
    fun getSpellErrorSentenceNum(): Int {
        var sentenceErrorNum = 0
        var index = 0
        var currentSentence = -1
        var currentParagraph = -1
        mNeedSpellList.forEach { textBean ->
            if (index < mInputSpellList.size) {
                if (mInputSpellList[index].element != textBean.element) {
                    // True whenever the (sentence, paragraph) pair differs from the last one
                    // counted.
                    if (currentSentence != textBean.currentSentence || (currentSentence == textBean.currentSentence && currentParagraph != textBean.currentParagraph)
                    ) {
                        //语句默写错误
                        currentSentence = textBean.currentSentence
                        currentParagraph = textBean.currentParagraph
                        sentenceErrorNum++
                    }
                }
            } else {
                // Characters not yet answered count as errors too.
                if (currentSentence != textBean.currentSentence || (currentSentence == textBean.currentSentence && currentParagraph != textBean.currentParagraph)
                ) {
                    //语句默写错误
                    currentSentence = textBean.currentSentence
                    currentParagraph = textBean.currentParagraph
                    sentenceErrorNum++
                }
            }
            index++
        }
        return sentenceErrorNum
    }

    fun addReciteRecord(
        chapter_id: Int,
        isSys: Int,
        language: Int,
        duration: Int,
        right_amount: Int,
        wrong_amount: Int,
        recite_type: Int,
    ) {
        // A non-success response and a failed request show the same toast; success is silent.
        request({
            val json = JsonObject().apply {
                addProperty("is_sys", isSys)
                addProperty("chapter_id", chapter_id)
                addProperty("duration", duration)
                addProperty("language", language)
                addProperty("right_amount", right_amount)
                addProperty("wrong_amount", wrong_amount)
                addProperty("recite_type", recite_type)
            }
            val jsonString = json.toString()
            val req = jsonString.toRequestBody("application/json;charset=utf-8".toMediaType())
            HttpRequestManger.apiService.addReciteRecord(req)
        }, {
            if (!it.isSuccess) {
                showToast("保存记录失败")
            }
        }, {
            showToast("保存记录失败")
        }, false)
    }

    /**
     * Moves reciteResult to the character after the latest answer, and logs an error when that
     * answer differs from the expected character. With no answers yet, the position becomes the
     * first hidden character, so mNeedSpellList must not be empty then. All updates use safe
     * calls, so a null reciteResult leaves nothing changed.
     */
    private fun generateSpellReciteResult(): ReciteResultEntity? {
        if (mInputSpellList.isEmpty()) {
            reciteResult?.current_p_world_index = mNeedSpellList.first().currentWorld
            reciteResult?.current_paragraph = mNeedSpellList.first().currentParagraph
            reciteResult?.current_sentence = mNeedSpellList.first().currentSentence

        } else {
            val lastInputItem = mInputSpellList.last()
            var index = 0

            // index rises before the check, so after matching the k-th item it addresses the next
            // item in mNeedSpellList.
            mNeedSpellList.forEach { textBeans ->
                ++index
                // The answer is found by paragraph and world index, which getRandomSpellTextList
                // copies from the expected character into every option.
                if (lastInputItem.currentParagraph == textBeans.currentParagraph && lastInputItem.currentWorld == textBeans.currentWorld) {
                    // When the match is the last hidden character, the position moves to the
                    // paragraph after the last one, at world 0 and sentence 0.
                    if (index < mNeedSpellList.size) {
                        //更新文章所在索引
                        reciteResult?.current_p_world_index = mNeedSpellList[index].currentWorld
                        reciteResult?.current_paragraph = mNeedSpellList[index].currentParagraph
                        reciteResult?.current_sentence = mNeedSpellList[index].currentSentence

                    } else if (index == mNeedSpellList.size) {
                        //完成这段文章
                        reciteResult?.current_paragraph = mClassTextList.last().currentParagraph + 1
                        reciteResult?.current_p_world_index = 0
                        reciteResult?.current_sentence = 0
                    } else {
                        reciteResult?.current_p_world_index =
                            reciteResult?.current_p_world_index!! + 1
                    }
                    //对比两个默写结果是否一致
                    if (textBeans.element != lastInputItem.element) {

                        // p_world_array holds the world index and the one after it; world 3 gives
                        // [3, 4].
                        val errorDetail = ErrorDetail().apply {
                            p_world_array =
                                listOf(textBeans.currentWorld, textBeans.currentWorld + 1)
                            paragraph = textBeans.currentParagraph
                            sentence_index = textBeans.currentSentence
                        }
                        reciteResult?.error_details?.add(errorDetail)
                    }
                }
            }
        }

        return reciteResult
    }

    /**
     * Returns "all" for an empty selection, or for one with as many entries as the chapter has
     * paragraphs. Otherwise it joins the numbers with "+": [1, 3] gives "1+3". Only the counts are
     * compared, not the entries.
     */
    fun convertToParagraph(selectedParagraphList: List<Int>): String {
        if (selectedParagraphList.isEmpty()) {
            return "all"
        } else {
            val totalParagraphCount = selectedParagraphList.size
            val originalParagraphCount = classTextBean.value?.details?.size ?: 0

            return if (totalParagraphCount == originalParagraphCount) {
                "all"
            } else {
                selectedParagraphList.joinToString("+")
            }
        }

    }

    /**
     * The answer is recorded before generateSpellReciteResult runs, so the new position includes
     * it. Passing null records nothing, which yields the first options. Returns null once every
     * hidden character has an answer.
     */
    fun getRandomSpellTextList(inputText: TextBean? = null): List<TextBean>? {
        inputText?.let {
            mInputSpellList.add(it)
        }
        generateSpellReciteResult()

        val optionList = mutableListOf<TextBean>()
        if (mInputSpellList.size >= mNeedSpellList.size) {
            return null
        }
        val optionResult = mNeedSpellList[mInputSpellList.size]
        //生成5个选字作为选择项
        optionList.add(optionResult)

        // Adds random characters from CharData.CHINESE_CHAR_LIST until there are five options.
        // Symbols and characters already present, including the correct one, are skipped. Each
        // option carries the expected character's position, so any choice is matched in
        // generateSpellReciteResult. The loop only ends if the list holds at least four distinct
        // non-symbol characters other than the correct one.
        while (optionList.size < 5) {
            val optionInput = TextBean()
            val ch = CharData.CHINESE_CHAR_LIST.random()
            optionInput.apply {
                element = ch.toString()
                currentWorld = optionResult.currentWorld
                currentParagraph = optionResult.currentParagraph
                currentSentence = optionResult.currentSentence
            }
            if (!Config.allSymbal.contains(optionInput.element)) {
                var optionExit = false
                optionList.forEach {
                    if (it.element == optionInput.element) {
                        optionExit = true
                        return@forEach
                    }
                }
                if (!optionExit) {
                    optionList.add(optionInput)
                }
            }
        }

        // Shuffling moves the correct option away from the first slot.
        optionList.shuffle()

        return optionList
    }

}
