/*
 * Fetches chapter text, recitation statistics, per-sentence errors and a saved recitation cache
 * through the shared API service using the base class's request helper, and posts each result to
 * one of the LiveData fields for observers to read. It also turns the server's chapter content
 * (paragraphs given as lists of string pieces) into a flat list of TextBean items. Each paragraph
 * or line break gets a header and an indent placeholder, and each character gets one item tagged
 * with its character index, sentence number and paragraph number. The helper methods then query
 * such a list by sentence, paragraph or position. convertNewTextList and convertToParagraph read
 * classTextBean, so getClassText or getUserChapter must have posted a value with details first.
 */
package com.cymezo.scooterrecite.ui.recite.viewmodel

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.baselib.ext.request
import com.cymezo.scooterrecite.config.Config
import com.cymezo.scooterrecite.model.bean.ClassTextBean
import com.cymezo.scooterrecite.model.bean.ReciteCache
import com.cymezo.scooterrecite.model.bean.ReciteResultEntity
import com.cymezo.scooterrecite.model.bean.ReciteStatisticsResponse
import com.cymezo.scooterrecite.model.bean.SentenceErrorBean
import com.cymezo.scooterrecite.model.bean.TextBean
import com.cymezo.scooterrecite.model.bean.Type
import com.cymezo.scooterrecite.network.HTTP_SUCCESS
import com.cymezo.scooterrecite.network.HttpRequestManger
import com.cymezo.scooterrecite.util.AppUtils
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

class ReciteViewModel : BaseViewModel() {

    /**
     * 全文
     */
    private var mClassTextList: MutableList<TextBean> = mutableListOf()

    var classTextBean: MutableLiveData<ClassTextBean> = MutableLiveData()

    var reciteStatistics: MutableLiveData<ReciteStatisticsResponse> = MutableLiveData()

    /**
     * Filled only by the overload that sends task_id, while reciteStatistics is filled by the
     * overload without it.
     */
    var reciteStatisticsWhenTimeOUt: MutableLiveData<ReciteStatisticsResponse> = MutableLiveData()

    var sentenceErrorList: MutableLiveData<List<SentenceErrorBean>> = MutableLiveData()

    var setCacheSuccess = MutableLiveData<Boolean>()

    var reciteResultCache: MutableLiveData<ReciteCache> = MutableLiveData()



    /**
     * The body asks for error details but not full details, and sends task_id as a string; a
     * response whose status is not HTTP_SUCCESS posts nothing.
     */
    fun getReciteStatistics(isSys: Int, chapter_id: Int, task_id: String) {
        request({
            val json = JsonObject()
            json.addProperty("is_sys", isSys)
            json.addProperty("chapter_id", chapter_id)
            json.addProperty("task_id", "$task_id")
            json.addProperty("details", false)
            json.addProperty("error_details", true)

            val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaType())

            HttpRequestManger.instance.getApiService().getReciteStatistics(body)
        }, {
            if (HTTP_SUCCESS == it.status) reciteStatisticsWhenTimeOUt.postValue(it)
        }, {
            this.showMessage("获取错误统计失败！")
        })
    }



    /**
     * Same request body as the task overload minus task_id, so the two overloads differ in that
     * field and in the LiveData they feed.
     */
    fun getReciteStatistics(isSys: Int, chapter_id: Int) {
        request({
            val json = JsonObject()
            json.addProperty("is_sys", isSys)
            json.addProperty("chapter_id", chapter_id)
            json.addProperty("details", false)
            json.addProperty("error_details", true)

            val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaType())

            HttpRequestManger.instance.getApiService().getReciteStatistics(body)
        }, {
            if (HTTP_SUCCESS == it.status) reciteStatistics.postValue(it)
        }, {

        })
    }

    //获取单句所有字符
    fun getSentenceStr(sentenceIndex: Int, paragraph: Int, mClassTextList: List<TextBean>): String {
        // Scans the whole list and joins the elements whose sentence and paragraph both match;
        // placeholders carry sentence -1, so a non-negative index picks text only. For paragraph 1
        // built from "你好。再见", sentence 0 gives "你好。" and sentence 1 gives "再见".
        val sb: StringBuilder = StringBuilder()
        for (textBean in mClassTextList) {
            if (textBean.currentSentence == sentenceIndex && textBean.currentParagraph == paragraph) {
                sb.append(textBean.element)
            }
        }
        return sb.toString()
    }

    //获取单句字符长度
    fun getSentenceLength(sentenceIndex: Int, paragraph: Int, mClassTextList: List<TextBean>): Int {
        // Each element is a single Char, so this equals the number of matching text items.
        return getSentenceStr(sentenceIndex, paragraph, mClassTextList).length
    }

    //获取属于该段落的元素个数
    fun getParagraphLength(paragraph: Int, mClassTextList: List<TextBean>): Int {
        // Header and indent placeholders are counted too, so a 5-character paragraph with no line
        // breaks gives 7.
        var num = 0
        for (textBean in mClassTextList) {
            if (textBean.currentParagraph == paragraph) {
                num++
            }
        }
        return num
    }

    fun getSentenceReciteResult(isSys: Int, chapter_id: Int, paragraph: Int, sentence: Int) {
        request({
            HttpRequestManger.instance.getApiService().getSentenceReciteResult(isSys, chapter_id, paragraph, sentence)
        }, {
            // On success the server's error list is posted as is; otherwise its message is shown.
            if (HTTP_SUCCESS == it.status) sentenceErrorList.postValue(it.data)
            else this.showMessage(it.msg)
        }, {
            this.showMessage("获取单句错误统计失败！")
        })
    }

    fun getClassText(id: Int, needAudio: Boolean = false) {
        request({
            HttpRequestManger.instance.getApiService().getClassText(id, needAudio)
        }, {
            if (HTTP_SUCCESS == it.status) {
                // This is the value that convertNewTextList and convertToParagraph read back
                // through classTextBean.value.
                classTextBean.postValue(it.data)
                dismissLoading()
            }
            else this.showMessage(it.msg)
        }, {
            this.showMessage("获取文章内容失败！")
        },true)
    }

    /**
     * 获取内容
     */
    fun getUserChapter(id: Int) {
        request({
            HttpRequestManger.instance.getApiService().getUserChapter(id)
        }, {
            if (HTTP_SUCCESS == it.status) {
                // Publishes into the same classTextBean as getClassText, so the last response to
                // arrive wins.
                classTextBean.postValue(it.data)
                dismissLoading()
            }
            else this.showMessage(it.msg)
        }, {
            this.showMessage("获取文章内容失败！")
        },true)
    }

    /**
     * 设置历史背诵缓存
     */
    fun setReciteCache(
        isSys: Int,
        chapter_id: Int,
        reciteResultEntity: ReciteResultEntity?,
        selectedParagraphList: ArrayList<Int>
    ) {
        request({
            // The result may be null and is stored as given; Gson serializes the cache to a JSON
            // string that becomes the request body.
            var reciteCache = ReciteCache()
            reciteCache.selectedParagraphList = selectedParagraphList
            reciteCache.reciteResult = reciteResultEntity

            val json = Gson().toJson(reciteCache)

            val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
            HttpRequestManger.instance.getApiService().setReciteCache(isSys, chapter_id, body)
        }, {
            if (HTTP_SUCCESS == it.status) {
                setCacheSuccess.postValue(true)
            } else this.showMessage(it.msg)
        }, {
            this.showMessage("设置缓存失败！")
        })

    }


    /**
     * 获取从指定位置开始、到下一个缩进为止的文字
     */
    fun getLineStr(position: Int, mClassTextList: List<TextBean>): String {
        val sb: StringBuilder = StringBuilder()
        var num = 0
        for (textBean in mClassTextList) {
            // num is the 0-based item index, so collecting starts at index position. Text is
            // appended, headers are skipped, and the first indent at or after position stops the
            // loop without being included. For "你好\n再见" the items are H,I,你,好,H,I,再,见; position 2
            // yields "你好", while position 0 hits the indent at index 1 and yields "".
            if (num > position - 1) {
                if (textBean.type == Type.TYPE_TEXT) {
                    sb.append(textBean.element)
                }
                if (textBean.type == Type.TYPE_INDENT) break
            }
            num++
        }
        return sb.toString()
    }


    //将后台返回的文章处理 转化为TextBean
    fun convert(content: List<List<String>>): MutableList<TextBean> {
        // Step 1 joins the pieces into one string per paragraph, and step 2 splits that string
        // into per-character items.
        return convertStep2(
            convertStep1(
                content
            )
        )
    }

    //将后台返回的文章处理成段落
    private fun convertStep1(content: List<List<String>>): List<String> {
        // An empty piece list gives an empty string, which still produces a header and indent pair
        // in step 2.
        val result = mutableListOf<String>()

        for (pieces in content) {
            val sb: StringBuilder = StringBuilder()
            pieces.forEach {
                sb.append(it)
            }
            result.add(sb.toString())
        }
        return result
    }

    //组装字符文章
    private fun convertStep2(content: List<String>): MutableList<TextBean> {
        val textBeanList = mutableListOf<TextBean>()

        var pNum = 0
        for (paragraph in content) {

            //每段开始前，需要生生一个占位符
            pNum++
            var mTextBean = TextBean(' ', -1, -1, pNum, Type.TYPE_HEADER, 20)
            // The last constructor argument is 20 for headers, 2 for indents and 1 for text.
            textBeanList.add(mTextBean)
            var mIndent = TextBean(' ', -1, -1, pNum, Type.TYPE_INDENT, 2)
            textBeanList.add(mIndent)

            var charIndex = 0
            var sentenceNum = 0
            paragraph.forEach {
                // A \r or \n starts a new line inside the same paragraph, unless the previous item
                // is already an indent. So "\r\n" adds only one pair (the \r adds it and the \n
                // sees the indent), and a newline at the start of a paragraph adds none.
                if (AppUtils.isInList(it.toString(), listOf("\r", "\n"))) {
                    if (textBeanList.last().type != Type.TYPE_INDENT) {
                        mTextBean = TextBean(' ', -1, -1, pNum, Type.TYPE_HEADER, 20)
                        textBeanList.add(mTextBean)
                        mIndent = TextBean(' ', -1, -1, pNum, Type.TYPE_INDENT, 2)
                        textBeanList.add(mIndent)
                    }
                } else {
                    // charIndex and sentenceNum restart at 0 for each paragraph and are not reset
                    // by line breaks within it.
                    mTextBean = TextBean(it, charIndex, sentenceNum, pNum, Type.TYPE_TEXT, 1)
                    textBeanList.add(mTextBean)

                    charIndex++ //占位符不算有效字数

                    // 遇到分句符号时进入下一句
                    if (AppUtils.isInList(it.toString(), Config.getSplitChars())) sentenceNum++
                }
            }
        }
        return textBeanList
    }

    fun convertNewTextList(selectedParagraphList: List<Int>): MutableList<TextBean> {
        // The full list is rebuilt from the current details on every call rather than cached.
        var newList = convert(classTextBean.value?.details!!)
        val result = mutableListOf<TextBean>()

        // Filtering happens only when the selection is non-empty and its size differs from the
        // paragraph count; any same-sized selection counts as all. Output follows the selection
        // order, so [3,1] puts paragraph 3 first, and a repeated number repeats its items.
        if (selectedParagraphList.isNotEmpty() && selectedParagraphList.size != classTextBean.value?.details!!.size) {
            for (i in selectedParagraphList) {
                for (n in newList) {
                    if (n.currentParagraph == i) result.add(n)
                }
            }
        } else result.addAll(newList)

        return result
    }

    fun convertToParagraph(selectedParagraphList: List<Int>): String {
        var selectedParagraph = "all"
        // Uses the same condition as convertNewTextList: [1,3] becomes "1+3", and an empty or
        // full-sized selection becomes "all".
        if (selectedParagraphList.isNotEmpty() && selectedParagraphList.size != classTextBean.value?.details!!.size) {
            selectedParagraph = ""
            for (i in selectedParagraphList) {
                selectedParagraph = if (selectedParagraph.isEmpty()) "$i" else selectedParagraph + "+" + i
            }
            return selectedParagraph
        }
        return selectedParagraph
    }


    fun getReciteCache(isSys: Int, chapter_id: Int) {
        request({
            HttpRequestManger.instance.getApiService().getReciteResultCache(isSys, chapter_id)
        }, {


            if (it.isSuccess()) {
                // The cache is published only when the data, reciteResult and
                // selectedParagraphList are all present. Every other outcome, including a
                // non-success status and a failed request, shows the same no-record toast.
                if (null != it.data && null != it.data.reciteResult && null != it.data.selectedParagraphList) {
                    reciteResultCache.value = it.data
                } else AppUtils.showToast("当前暂无背诵记录哦")
            } else AppUtils.showToast("当前暂无背诵记录哦")
        }, {
            AppUtils.showToast("当前暂无背诵记录哦")
        }, false)
    }


}
