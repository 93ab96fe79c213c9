/*
 * Sends chapter and folder requests for the import screen through the base view model's launch
 * helper and hands the results to observers through LiveData fields. The two fetch methods each
 * build one UiState per call, change its code in each callback and post that same object, so
 * observers receive a status together with the response. The edit methods publish a result only
 * when its status equals HTTP_SUCCESS; otherwise they call showError with the server message or a
 * fixed text.
 */
package com.cymezo.scooterrecite.ui.userImport.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.baselib.ext.launch
import com.cymezo.baselib.ext.showError
import com.cymezo.baselib.state.UiState
import com.cymezo.scooterrecite.model.bean.BaseResponse
import com.cymezo.scooterrecite.model.bean.UserChapterInDirResponse
import com.cymezo.scooterrecite.model.bean.UserChapterResponse
import com.cymezo.scooterrecite.network.HTTP_SUCCESS
import com.cymezo.scooterrecite.network.HttpRequestManger
import com.cymezo.scooterrecite.util.toast

class ImportContentViewModel : BaseViewModel() {

    /**
     * Set with value rather than postValue, so the success callback that sets it must run on the
     * main thread; it carries only true, never the response.
     */
    val deleteChapterResponse = MutableLiveData<Boolean>()
    /**
     * Each post hands over the same UiState instance that the call created, so an observer holding
     * an earlier post sees any later code change on that object too.
     */
    val userChapterClassResponse = MutableLiveData<UiState<UserChapterResponse>>()
    val userChapterInDirResponse = MutableLiveData<UiState<UserChapterInDirResponse>>()
    val createDirResponse = MutableLiveData<BaseResponse>()
    val editDirTitleResponse = MutableLiveData<BaseResponse>()
    val deleteDirResponse = MutableLiveData<BaseResponse>()
    val addChapterInDirResponse = MutableLiveData<BaseResponse>()
    val removeChapterInDirResponse = MutableLiveData<BaseResponse>()

    // State codes: 1 loading, 3 complete, 4 no data, 5 success
    fun getAllUserChapter() {
        val state = UiState<UserChapterResponse>()
        launch(
            {
                // Code 1 is only set here and not posted, so observers see it only if a later post
                // sends the object before another block changes the code.
                state.code = 1
                HttpRequestManger.apiService.getAllUserChapterV2()
            }, {
                when {
                    it.isSuccess() -> {
                        when {
                            // Code 4 is chosen only when both lists are null or empty; for
                            // example, no chapters but two folders still gives 5, so folders alone
                            // count as content.
                            it.chapters.isNullOrEmpty() -> {
                                if (it.dirs.isNullOrEmpty()){
                                    state.code = 4
                                }else{
                                    state.code = 5
                                }

                            }
                            else -> {
                                state.code = 5
                            }
                        }
                        // Data is attached even when the code is 4, so observers must check the
                        // code before treating the response as showing content.
                        state.data = it
                    }
                    else -> {
                        // A response that is not a success also yields code 4, the same code as an
                        // empty list, and its message is shown as a toast if present.
                        state.code = 4
                        it.msg?.let { msg -> toast(msg) }
                    }
                }
                userChapterClassResponse.postValue(state)
            }, {
                // The failure block posts code 4 without data and without a toast.
                state.code = 4
                userChapterClassResponse.postValue(state)
            }
        ) {
            // Every post sends this same object, so whichever block runs last decides the code
            // that all observers end up reading.
            state.code = 3
            userChapterClassResponse.postValue(state)
        }
    }

    fun getUserChapterInDir(dirId: Int) {
        val state = UiState<UserChapterInDirResponse>()
        launch(
            {
                state.code = 1
                HttpRequestManger.apiService.getUserChapterInDir(dirId)
            }, {
                when {
                    it.isSuccess() -> {
                        when {
                            // Unlike getAllUserChapter, only chapters are checked here, so a
                            // folder with no chapters always gives code 4.
                            it.chapters.isNullOrEmpty() -> {
                                state.code = 4
                            }
                            else -> {
                                state.code = 5
                            }
                        }
                        state.data = it
                    }
                    else -> {
                        state.code = 4
                        it.msg?.let { msg -> toast(msg) }
                    }
                }
                userChapterInDirResponse.postValue(state)
            }, {
                state.code = 4
                userChapterInDirResponse.postValue(state)
            }
        ) {
            state.code = 3
            userChapterInDirResponse.postValue(state)
        }
    }

    fun createDir(dirName: String) {
        launch(
            { HttpRequestManger.apiService.createUserChapterDir(dirName) },
            {
                when {
                    // The response is published only when its status matches HTTP_SUCCESS; any
                    // other status shows the server message and leaves the LiveData unchanged.
                    HTTP_SUCCESS == it.status -> {
                        createDirResponse.value = it
                    }
                    else -> {
                        showError(it.msg)
                    }
                }
            }, {
                showError("创建失败！")
            }, true
        )
    }

    //删除用户导入章节文语
    fun deleteUserChapter(id: Int) {
        launch(
            { HttpRequestManger.apiService.deleteUserChapter(id) },
            {
                when {
                    HTTP_SUCCESS == it.status -> {
                        // Only true is published, never false; a failed delete shows an error
                        // instead, so observers react only to success.
                        deleteChapterResponse.value = true
                    }
                    else -> {
                        showError(it.msg)
                    }
                }
            }, {
                showError("删除失败！")
            }, true
        )
    }

    fun editDir(dirId: Int, dirName: String) {
        launch(
            { HttpRequestManger.apiService.editDirName(dirId, dirName) },
            {
                when {
                    // On success the whole response is passed on, so observers read any returned
                    // fields from it.
                    HTTP_SUCCESS == it.status -> {
                        editDirTitleResponse.value = it
                    }
                    else -> {
                        showError(it.msg)
                    }
                }
            }, {
                showError("创建失败！")
            }, true
        )
    }

    fun deleteDir(dirId: Int) {
        launch(
            { HttpRequestManger.apiService.deleteDir(dirId) },
            {
                when {
                    // Deleting a folder publishes the response only on success; a failure shows
                    // the fixed text through showError.
                    HTTP_SUCCESS == it.status -> {
                        deleteDirResponse.value = it
                    }
                    else -> {
                        showError(it.msg)
                    }
                }
            }, {
                showError("删除失败！")
            }, true
        )
    }

    /**
     * The chapter id is posted to folder 0 (no folder), which takes the chapter out of its folder.
     */
    fun removeUserChapterInDir(id: Int) {
        launch(
            { HttpRequestManger.apiService.deleteUserChapterInDir(id) },
            {
                when {
                    // Publishes through removeChapterInDirResponse, which is separate from
                    // deleteChapterResponse, so observers can tell taking a chapter out of a
                    // folder apart from deleting the chapter.
                    HTTP_SUCCESS == it.status -> {
                        removeChapterInDirResponse.value = it
                    }
                    else -> {
                        showError(it.msg)
                    }
                }
            }, {
                showError("删除失败！")
            }, true
        )
    }

    fun addChapterToDir(dirId: Int, chapterId: Int) {
        launch(
            { HttpRequestManger.apiService.addUserChapter(dirId, chapterId) },
            {
                when {
                    // The folder id comes first and the chapter id second, in the same order as
                    // the request call above.
                    HTTP_SUCCESS == it.status -> {
                        addChapterInDirResponse.value = it
                    }
                    else -> {
                        showError(it.msg)
                    }
                }
            }, {
                showError("添加失败！")
            }, true
        )
    }

}
