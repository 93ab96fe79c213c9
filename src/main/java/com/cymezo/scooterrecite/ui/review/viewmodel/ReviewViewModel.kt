package com.cymezo.scooterrecite.ui.review.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.baselib.ext.requestNoCheck
import com.cymezo.scooterrecite.model.bean.ReviewPlanResponse
import com.cymezo.scooterrecite.network.HttpRequestManger

class ReviewViewModel : BaseViewModel() {

    var reviewPlanResponse = MutableLiveData<ReviewPlanResponse>()

    fun getReviewPlan() {
        requestNoCheck(
            {
                HttpRequestManger.getApiService().getReviewPlan()
            },
            {
                // Only a status of 200 publishes the response. Any other status shows msg, and
                // observers receive nothing.
                if (200 == it.status) {
                    reviewPlanResponse.value = it
                } else {
                    showToast(it.msg)
                }
            },
            {
            },
            true
        )
    }
}
