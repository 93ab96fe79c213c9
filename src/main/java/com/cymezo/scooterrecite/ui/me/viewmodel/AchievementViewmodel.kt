/*
 * Fetches the achievement data through the shared API service and publishes it in
 * achievementResponse. A failed request runs the empty error block, so the LiveData keeps its
 * previous value and its observers are not notified.
 */
package com.cymezo.scooterrecite.ui.me.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.baselib.ext.request
import com.cymezo.scooterrecite.model.bean.AchievementResponse
import com.cymezo.scooterrecite.network.HttpRequestManger

class AchievementViewmodel: BaseViewModel() {
    val achievementResponse = MutableLiveData<AchievementResponse>()

    fun getAchievement() {
        request({
            HttpRequestManger.apiService.getAchievement()
        },{
            achievementResponse.value = it
        }, {

        }, true)
    }
}
