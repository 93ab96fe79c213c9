/*
 * Runs the recite screen's server calls and publishes their results through LiveData fields that
 * the screen observes. Each public method passes an HttpRequestManger API call, a success handler
 * and a failure handler to the inherited request helper; handlers either set a LiveData value or
 * show a toast. generateShareId chains a second request that loads record info with the returned
 * record_id. The import path shows a popup that cannot be dismissed, then polls the task every
 * second while the server answers 201. getTextAudio and the import polling both feed the same
 * audioResponse field.
 */
package com.cymezo.scooterrecite.ui.recite.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.baselib.ext.request
import com.cymezo.scooterrecite.model.bean.ReciteCache
import com.cymezo.scooterrecite.model.bean.ReciteResultEntity
import com.cymezo.scooterrecite.model.bean.RecordInfoResponse
import com.cymezo.scooterrecite.model.bean.ShareIdResponse
import com.cymezo.scooterrecite.model.bean.TextBookAudioResponse
import com.cymezo.scooterrecite.network.HTTP_SUCCESS
import com.cymezo.scooterrecite.network.HttpRequestManger
import com.cymezo.scooterrecite.ui.recite.dialog.VoiceLoading
import com.lxj.xpopup.XPopup
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File

//背诵页面 公共VM
class ReciteCommonViewModel : BaseViewModel() {

    /**
     * Filled only by the nested record-info request inside generateShareId, after the share id
     * call succeeds.
     */
    var recordInfoResponse = MutableLiveData<RecordInfoResponse>()
    var shareIdResponse = MutableLiveData<ShareIdResponse>()


    //背诵结果设置缓存成功
    var setCacheSuccess = MutableLiveData<Boolean>()

    //背诵结果缓存
    var reciteResultCache = MutableLiveData<ReciteCache>()

    //设置背诵结果缓存
    fun setReciteCache(
        isSys: Int, chapter_id: Int,
        reciteResultEntity: ReciteResultEntity?,
        selectedParagraphList: List<Int>,
        tipTimes: Int = 0
    ) {
        request({
            val reciteCache = ReciteCache().apply {
                this.selectedParagraphList = selectedParagraphList
                this.reciteResult = reciteResultEntity
                this.tipTimes = tipTimes
            }

            // The cache goes up as one JSON body holding the selected paragraphs, the result
            // entity (which may be null) and tipTimes, which defaults to 0.
            val json = Gson().toJson(reciteCache)

            val requestBody: RequestBody = json.toRequestBody("application/json;charset=utf-8".toMediaTypeOrNull())
            // The third argument is the constant 1, the same value getReciteCache sends when
            // reading the cache back.
            HttpRequestManger.apiService.setReciteCache(isSys, chapter_id, 1, requestBody)
        }, {
            //成功
            if (HTTP_SUCCESS == it.status) {
                // Only true is ever set, so observers react to the update itself, not to a false
                // value.
                setCacheSuccess.value = true
            } else {
                showToast(it.msg)
            }
        }, {
            //失败
            showToast(it.message)
        })
    }

    //生成record
    fun generateShareId(
        file: File,
        is_sys: Int,
        chapter_id: Int,
        language: Int
    ) {
        request({
            // The image is sent as the multipart part "record_img", keeping the file's own name.
            val requestFile: RequestBody = file.asRequestBody("image/*".toMediaTypeOrNull())
            val filePart: MultipartBody.Part = MultipartBody.Part.createFormData(
                "record_img",
                file.name, requestFile
            )
            // Each int becomes a plain-text part through toString, so language 2 is sent as "2".
            val type_is_sys: RequestBody = is_sys.toString()
                .toRequestBody("text/plain".toMediaTypeOrNull())
            val type_chapter_id: RequestBody = chapter_id.toString()
                .toRequestBody("text/plain".toMediaTypeOrNull())
            val type_language: RequestBody = language.toString()
                .toRequestBody("text/plain".toMediaTypeOrNull())

            HttpRequestManger.apiService.generateShareId(filePart, type_language, type_is_sys, type_chapter_id)
        }, {
            //成功
            if (it.isSuccess) {
                shareIdResponse.value = it

                // Runs only after the share id succeeds. Its failure handler is empty, so a
                // failure here leaves recordInfoResponse unchanged and shows no message.
                request({
                    // parseInt throws if record_id is not a decimal integer string.
                    val recordId = Integer.parseInt(it.record_id)
                    HttpRequestManger.apiService.getRecordInfoByRecordId(recordId)
                },
                    {
                        //成功
                        recordInfoResponse.value = it
                        // Both paths are only logged; toString turns a null field into the text
                        // "null".
                        val imgPath = it.record_img.toString()
                        LogUtils.d(imgPath)
                        val audioPath = it.record_audio.toString()
                        LogUtils.d(audioPath)
                    },
                    {
                        //失败
                    })

            } else {
                showToast(it.msg)
            }
        }, {
            //失败
            showToast(it.message)
        }, true)

    }

    fun getReciteCache(isSys: Int, chapter_id: Int) {
        request({
            HttpRequestManger.apiService.getReciteCache(isSys, chapter_id, 1)
        }, {
            if (it.isSuccess) {
                // A cache counts only if both the result and the paragraph list are present.
                // Otherwise, as with a non-success status or a failed call, the user sees the same
                // "no record" toast.
                if (it.data?.reciteResult != null && it.data?.selectedParagraphList != null)
                    reciteResultCache.postValue(it.data)
                else
                    showToast("当前暂无背诵记录哦")
            } else {
                showToast("当前暂无背诵记录哦")
            }
        }, {
            //失败
            showToast("当前暂无背诵记录哦")
        }, false)
    }


    //课本音频list
    val audioResponse = MutableLiveData<TextBookAudioResponse>()

    //get课本音频
    fun getTextAudio(language: Int, chapter_id: Int) {
        request({
            HttpRequestManger.apiService.getTextBookAudio(language, chapter_id)
        }, {
            //成功
            audioResponse.value = it
        }, {
            //失败
            showToast("获取音频异常")
        }, false)

    }

    //loading弹窗
    @SuppressLint("StaticFieldLeak")
    var voiceLoading: VoiceLoading? = null

    //协程job
    var getAudioJob: Job? = null

    /**
     * Set to true when the user taps the loading dialog and reset to false on each new import.
     */
    var isVoiceLoadDialogSmallest = false

    /***
     *  导入模式的获取音频：状态为201时每隔1秒用返回的taskId重新查询
     */
    fun getTextAudioForImport(taskid: String, needSeconds: Int = 0) {
        isVoiceLoadDialogSmallest = false
        // The dialog is built for whichever activity is on top at call time. It is kept in a field
        // so that startGet can dismiss it when polling ends.
        voiceLoading = VoiceLoading(ActivityUtils.getTopActivity(), needSeconds).apply {
            setOnClick {
                isVoiceLoadDialogSmallest = true
            }
        }

        XPopup.Builder(ActivityUtils.getTopActivity())
            .dismissOnBackPressed(false)
            .dismissOnTouchOutside(false)
            .asCustom(voiceLoading!!)
            .show()

        // Called after the popup is shown, so every exit of the poll loop has a dialog to close.
        startGet(taskid)
    }

    private fun startGet(taskId: String) {
        request({
            HttpRequestManger.apiService.getTextBookAudioForImport(taskId)
        }, {
            // Launched in viewModelScope so that a pending delay is cancelled when the ViewModel
            // is cleared.
            viewModelScope.launch {
                // 201 means the task is still running. After one second the poll repeats with the
                // task_id the server returned. There is no retry limit, so polling continues until
                // the status changes or a call fails.
                if (it.status == 201) {
                    delay(1000L)
                    startGet(it.task_id)
                } else {
                    //成功
                    if (it.isSuccess) {
                        // Both outcomes close the dialog and clear the field before publishing the
                        // result or the message.
                        voiceLoading?.dismiss()
                        voiceLoading = null
                        audioResponse.value = it
                    } else {
                        voiceLoading?.dismiss()
                        voiceLoading = null
                        showToast(it.msg)
                    }
                }
            }
        }, {
            //失败
            voiceLoading?.dismiss()
            // A failed poll round also ends the loop and clears the dialog.
            voiceLoading = null
            showToast("获取音频异常")
        }, false)
    }
}
