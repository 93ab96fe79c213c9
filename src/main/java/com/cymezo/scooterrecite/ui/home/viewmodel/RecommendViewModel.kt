/*
 * Fetches recommendation and recite-list data through HttpRequestManger.apiService and exposes
 * each result as LiveData for screens to observe. Each public method starts one launchRequest
 * call. The first lambda makes the request, the second handles the response, and a third block is
 * used by the list loaders to post a failure state. The plain loaders set their LiveData only when
 * the status check passes and otherwise show the server message with showError. The two list
 * loaders wrap the response in a UiState whose numeric code tells the observer whether the data is
 * empty, present, failed or finished.
 */
package com.cymezo.scooterrecite.ui.home.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.baselib.ext.launchRequest
import com.cymezo.baselib.ext.showError
import com.cymezo.baselib.state.UiState
import com.cymezo.scooterrecite.model.bean.BaseRecommendResponse
import com.cymezo.scooterrecite.model.bean.BaseResponse
import com.cymezo.scooterrecite.model.bean.ReciteListResponse
import com.cymezo.scooterrecite.model.bean.RecommendDetailListResponseV3
import com.cymezo.scooterrecite.model.bean.RecommendResponseV3
import com.cymezo.scooterrecite.network.HTTP_SUCCESS
import com.cymezo.scooterrecite.network.HttpRequestManger
import com.cymezo.scooterrecite.util.toast

class RecommendViewModel : BaseViewModel() {
    val recommendResponseV3 = MutableLiveData<RecommendResponseV3>()
    val deleteReciteResponse = MutableLiveData<BaseResponse>()
    val postReciteResponse = MutableLiveData<BaseResponse>()
    /**
     * These two list results carry a UiState code alongside the data, and they hold no value until
     * their loader posts one.
     */
    val reciteListResponse = MutableLiveData<UiState<ReciteListResponse>>()
    val recommendClassListResponseV3 = MutableLiveData<UiState<RecommendDetailListResponseV3>>()
    val baseRecommendResponse = MutableLiveData<BaseRecommendResponse>()


    /**
     * This overload takes no argument. Its error block is empty, so a failed request leaves
     * recommendResponseV3 unchanged and shows nothing.
     */
    fun getRecommendInfo() {
        launchRequest({
            HttpRequestManger.apiService.getRecommendInfo()
        }, {
            if (HTTP_SUCCESS == it.status) {
                recommendResponseV3.value = it
            } else {
                showError(it.msg)
            }
        }, {})
    }

    //请求前置推荐接口
    fun getBaseRecommend() {
        launchRequest({
            HttpRequestManger.apiService.getBaseRecommend(1)
        }, {
            // The check here is the response's own isSuccess(), not the HTTP_SUCCESS comparison
            // used by the other plain loaders.
            if (it.isSuccess()) {
                baseRecommendResponse.value = it
            } else {
                showError(it.msg)
            }
        }, {})
    }


    //清除课程表
    fun deleteReciteList(recommendId: Int) {
        launchRequest({
            HttpRequestManger.apiService.deleteReciteList(recommendId)
        }, {
            // Observers are only notified on success, so a screen waiting on deleteReciteResponse
            // gets no callback when the delete fails.
            if (HTTP_SUCCESS == it.status) {
                deleteReciteResponse.value = it
            } else {
                showError(it.msg)
            }
        }, {})
    }

    //添加课程
    fun postReciteList(recommendId: Int) {
        launchRequest({
            HttpRequestManger.apiService.postReciteList(recommendId)
        }, {
            if (HTTP_SUCCESS == it.status) {
                postReciteResponse.value = it
            } else {
                showError(it.msg)
            }
        }, {})
    }

    //获取课程表中的课程列表
    //状态：4 空数据，5 有数据，2 失败，3 结束
    fun getReciteList() {
        // One UiState is created per call and shared by the success, failure and completion
        // blocks, so each setState overwrites the previous code. postValue can be called from any
        // thread.
        val state = UiState<ReciteListResponse>()
        launchRequest({
            HttpRequestManger.apiService.getReciteList()
        }, {
            if (it.isSuccess()) {
                // isNullOrEmpty sends a null list and an empty list to the same state 4. The
                // response is still attached below in both cases.
                if (it.recite_list.isNullOrEmpty()) {
                    state.setState(4)
                } else {
                    state.setState(5)
                }
                state.setData(it)
            } else {
                state.setState(2)
                // The message is toasted only when it is non-null. No data is set on this failure
                // path, so observers should act on state 2 alone.
                it.msg?.toast()
            }
            // A successful response with three recite items posts state 5 here. The completion
            // block then sets the same object to 3 and posts it again.
            reciteListResponse.postValue(state)
        }, {
            state.setState(2)
            reciteListResponse.postValue(state)
        }, onComplete = {
            state.setState(3)
            reciteListResponse.postValue(state)
        })
    }



    //获取推荐列表单个课程详情
    //状态：4 空数据，5 有数据，2 失败，3 结束
    fun getRecommendInfo(id: Int) {
        // This is the id overload of getRecommendInfo. Emptiness is judged by chapters rather than
        // recite_list.
        val state = UiState<RecommendDetailListResponseV3>()
        launchRequest({
            // The three flags are need_recite_record, need_recite_list and need_points; the list
            // ids tell the screen whether this list is in the user's recite list.
            HttpRequestManger.apiService.getRecommendInfo(id,false, true, false)
        }, {
            if (it.isSuccess()) {
                if (it.chapters.isNullOrEmpty()) {
                    state.setState(4)
                } else {
                    state.setState(5)
                }
                state.setData(it)
            } else {
                state.setState(2)
                it.msg?.toast()
            }
            recommendClassListResponseV3.postValue(state)
        }, {
            state.setState(2)
            recommendClassListResponseV3.postValue(state)
        }, onComplete = {
            state.setState(3)
            recommendClassListResponseV3.postValue(state)
        })
    }



}
