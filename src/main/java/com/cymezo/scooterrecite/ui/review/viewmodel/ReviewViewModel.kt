/*
 * Loads the review plan from the API service and publishes it through reviewPlanResponse when the
 * response status equals HTTP_SUCCESS. Any other status shows the response message as a toast and
 * leaves the LiveData unchanged.
 */
package com.cymezo.scooterrecite.ui.review.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.baselib.ext.request
import com.cymezo.scooterrecite.model.bean.ReviewPlanResponse
import com.cymezo.scooterrecite.network.HTTP_SUCCESS
import com.cymezo.scooterrecite.network.HttpRequestManger

class ReviewViewModel : BaseViewModel() {

    var reviewPlanResponse = MutableLiveData<ReviewPlanResponse>()

    fun getReviewPlan() {
        request(
            {
                HttpRequestManger.apiService.getReviewPlan()
            },
            {
                // The failure callback passed below is empty, so a request that fails outright
                // changes neither the LiveData nor shows a toast.
                if (HTTP_SUCCESS == it.status) {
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
