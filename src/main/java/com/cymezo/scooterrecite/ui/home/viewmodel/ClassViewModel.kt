/*
 * Loads lesson lists and textbook versions and exposes them to the UI as LiveData. Public entry
 * points read cached grade info from CacheUtil and turn it into subject, volume and version. They
 * pass these to one of two private loaders, which call the API through request and post a UiState
 * into textListResponse, so Chinese and English lists share one observable. currentClassType must
 * be set before getChineseClassTextList, because it picks the subject and volume there.
 * getTextVersion fills versionResponse on its own.
 */
package com.cymezo.scooterrecite.ui.home.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.baselib.ext.request
import com.cymezo.baselib.state.UiState
import com.cymezo.scooterrecite.model.bean.ClassTextListResponse
import com.cymezo.scooterrecite.model.bean.VersionResponse
import com.cymezo.scooterrecite.network.HttpRequestManger
import com.cymezo.scooterrecite.util.CacheUtil
import com.cymezo.scooterrecite.util.toast

class ClassViewModel : BaseViewModel() {

    /**
     * Because the companion is named, the constants can be reached either directly or through
     * ClassType. ENGLISH_CLASS has no branch in getChineseClassTextList, so it falls to the else
     * branch there.
     */
    companion object ClassType {
        const val CHINESE_CLASS = 0
        const val CHINESE_GAOKAO = 1
        const val CHINESE_ZHONGKAO = 2
        const val CHINESE_XIAOXUE = 3

        const val ENGLISH_CLASS = 4
    }

    /**
     * Only getChineseClassTextList reads this, so callers set it before calling that method.
     */
    var currentClassType = CHINESE_CLASS

    val versionResponse = MutableLiveData<VersionResponse>()

    // status codes: 1 loading, 2 error, 3 finished, 4 no data, 5 data loaded
    val textListResponse = MutableLiveData<UiState<ClassTextListResponse>>()


    private fun getAllClassTextList(
        subject: String,
        volume: Int,
        version: Int,
        needPoints: Boolean = false
    ) {

        // Each call builds a fresh UiState, so every post carries its own object, and result is
        // set only when a response arrives.
        val state = UiState<ClassTextListResponse>()
        request(

            block = {
                HttpRequestManger.apiService.getAllClassTextList(
                    subject,
                    volume,
                    version,
                    needPoints,
                    true,
                )
            },
            error = {

                state.status = 2
                textListResponse.postValue(state)


            },
            success = {
                if (it.isSuccess) {
                    // isNullOrEmpty treats both a null and an empty list as status 4, while result
                    // still keeps the response.
                    if (it.data.isNullOrEmpty()) {
                        state.status = 4
                    } else {
                        state.status = 5
                    }
                    state.result = it
                } else {
                    //失败
                    state.status = 2
                    // The toast appears only when msg is non-null, but status 2 is posted either
                    // way.
                    it.msg?.toast()
                }

                textListResponse.postValue(state)
            }
        )
    }

    fun getChineseClassTextList() {

        val gradeInfo = CacheUtil.getGradeInfo()

        // Calling toString on a null chain yields the text "null", so with no cached grade info
        // the request is sent with subject "null".
        var subject = gradeInfo?.subject?.name.toString()
        var volume: Int


        // CHINESE_CLASS and else run the same logic, while the three exam and primary branches
        // replace the subject with a fixed name and send volume 0.
        when (currentClassType) {
            CHINESE_CLASS -> {
                subject = gradeInfo?.subject?.name.toString()
                // For the subject 高中 the cached volume is ignored and 0 is sent.
                if (subject == "高中") {
                    volume = 0
                } else {
                    // A missing volume becomes 0, as on the English path.
                    volume = gradeInfo?.volume?.value ?: 0
                }
            }
            CHINESE_GAOKAO -> {
                subject = "高考必背考纲"
                volume = 0
            }
            CHINESE_ZHONGKAO -> {
                subject = "中考必背考纲"
                volume = 0
            }

            CHINESE_XIAOXUE -> {
                subject = "小学必背"
                volume = 0
            }

            else -> {
                subject = gradeInfo?.subject?.name.toString()
                if (subject == "高中") {
                    volume = 0
                } else {
                    volume = gradeInfo?.volume?.value ?: 0
                }
            }
        }

        // On this path Chinese lists are always requested with version 0 and needPoints false.
        getAllClassTextList(subject, volume, 0, false)
    }


    private fun getEnglishClassTextList(
        subject: String,
        volume: Int,
        version: Int,
        needPoints: Boolean = false
    ) {

        // State handling matches getAllClassTextList. Status 1 is set inside block, but every post
        // happens later, so the posted state carries 2, 4 or 5.
        val state = UiState<ClassTextListResponse>()
        request(

            block = {


                state.status = 1

                HttpRequestManger.apiService.getEnglishClassList(
                    subject, volume, version, needPoints, true
                )
            },
            error = {
                state.status = 2
                textListResponse.postValue(state)
            },
            success = {
                if (it.isSuccess) {
                    if (it.data.isNullOrEmpty()) {
                        state.status = 4
                    } else {
                        state.status = 5
                    }

                    state.result = it
                } else {
                    //失败
                    state.status = 2


                    it.msg?.toast()
                }
                textListResponse.postValue(state)
            }
        )
    }


    fun getEnglishClassTextList(needPoints: Boolean = false) {
        // runCatching swallows any exception thrown while reading the cache or starting the
        // request, and its result is discarded, so such a failure posts nothing.
        runCatching {

            val gradeInfo = CacheUtil.getGradeInfo()

            val subject = gradeInfo?.subject?.name.toString()
            // A missing volume or English version becomes 0 instead of throwing, as on the
            // Chinese path.
            val volume = gradeInfo?.volume?.value ?: 0
            // With neither volume nor English version cached, the call becomes (subject, 0, 0,
            // needPoints).
            val version = gradeInfo?.englishVersion?.version_num ?: 0

            getEnglishClassTextList(subject, volume, version, needPoints)


        }


    }

    /**
     * 获取课文版本
     */
    fun getTextVersion(language: Int, subject: String) {

        request(

            block = {
                HttpRequestManger.apiService.getTextVersion(language, subject)
            },
            success = {
                if (it.isSuccess) {
                    // Only a successful response updates versionResponse; the error handler is
                    // empty, so observers get no signal on a transport failure.
                    versionResponse.value = it
                } else {
                    "获取教材版本失败！".toast()
                }
            },
            error = {


            },
            isShowDialog = true
        )

    }

    /**
     * 小学语文
     */
    fun getXiaoxueChineseClassTextList() {
        runCatching {

            // This reads the separate primary-school cache and ignores currentClassType.
            val gradeInfo = CacheUtil.getXiaoxueGradeInfo()

            val subject = gradeInfo?.subject?.name.toString()
            // A missing volume becomes 0, as on the English path, so the request is still made.
            val volume = gradeInfo?.volume?.value ?: 0

            // This is the only caller that passes needPoints true to getAllClassTextList.
            getAllClassTextList(subject, volume, 0, needPoints = true)

        }


    }

    /**
     * 小学英语
     */
    fun getXiaoxueEnglishClassTextList(needPoints: Boolean = false) {
        runCatching {

            val gradeInfo = CacheUtil.getXiaoxueGradeInfo()

            val subject = gradeInfo?.subject?.name.toString()
            val volume = gradeInfo?.volume?.value ?: 0
            val version = gradeInfo?.englishVersion?.version_num ?: 0

            // Works like the public getEnglishClassTextList but reads the primary-school cache.
            getEnglishClassTextList(subject, volume, version, needPoints)


        }
    }
}
