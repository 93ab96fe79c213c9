package com.cymezo.scooterrecite.ui.me.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.baselib.ext.request
import com.cymezo.scooterrecite.model.bean.WeeklySummaryResponse
import com.cymezo.scooterrecite.network.HttpRequestManger

/**
 * The Me tab's data besides the user info (UpdateUserInfoViewModel): whether the feedback wall is
 * offered, the weekly summary, and whether a VIP reward for sharing can be received.
 */
class MeViewModel : BaseViewModel() {

    val weeklySummary = MutableLiveData<WeeklySummaryResponse>()

    /** True when the share-for-VIP reward can be received (the server's share status is 1). */
    val receiveVip = MutableLiveData<Boolean>()

    /** True when the customer dialog should offer the feedback wall. */
    val feedbackFlag = MutableLiveData<Boolean>()

    fun loadMeData() {
        request({ HttpRequestManger.apiService.isShowFeedBackWall() }, {
            if (it.isSuccess) feedbackFlag.value = it.data.show_feedback
        })
    }

    fun refreshVipInfo() {
        request({ HttpRequestManger.apiService.getSecondShare() }, {
            // The share status travels in msg as a number; 1 means the reward can be received.
            if (it.isSuccess) receiveVip.value = it.msg == "1"
        })
    }

    fun refreshWeeklySummary() {
        request({ HttpRequestManger.apiService.getWeeklySummary() }, { weeklySummary.value = it })
    }
}
