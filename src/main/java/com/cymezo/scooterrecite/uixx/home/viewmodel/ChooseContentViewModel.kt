/*
 * Loads grade information and the user's imported chapters through the shared API service, and
 * puts each successful response into its own LiveData for observers. Both calls go through
 * request. A success status stores the response. Any other status shows the server's message as a
 * toast, and a failed request shows a fixed message. The two loads share no state and can be
 * called in any order.
 */
package com.cymezo.scooterrecite.uixx.home.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.baselib.ext.request
import com.cymezo.scooterrecite.config.Config
import com.cymezo.scooterrecite.model.bean.ClassTextListResponse
import com.cymezo.scooterrecite.model.bean.GradeInfoResponse
import com.cymezo.scooterrecite.network.HTTP_SUCCESS
import com.cymezo.scooterrecite.network.HttpRequestManger

class ChooseContentViewModel :BaseViewModel(){

    /**
     * Set only when the status equals HTTP_SUCCESS, so observers keep the previous value when the
     * server reports an error.
     */
    val gradeInfoResponse = MutableLiveData<GradeInfoResponse>()
    val userImportResponse = MutableLiveData<ClassTextListResponse>()

    fun getGradeInfo(subject:String,language:Int){
        request({
            // A subject without a grade falls back to the first configured entry
            if (subject.contains("年级")) {
                HttpRequestManger.apiService.getGradeInfo(subject, language)
            } else{
                HttpRequestManger.apiService.getGradeInfo(Config.subjectList[0].name, language)
            }
        },{
            if (HTTP_SUCCESS == it.status)
                gradeInfoResponse.value = it
            else
                showToast(it.msg)
        },{
            showToast("获取推荐信息失败")
        })
    }

    fun getUserChapter(){
        request({HttpRequestManger.apiService.getAllUserChapter()},{
            if (HTTP_SUCCESS == it.status) userImportResponse.value = it
            else showToast(it.msg)
        },{showToast("获取用户导入内容失败")})
    }
}
