/*
 * Asks the server to delete the account; on success it clears cached login data, posts a
 * logged-out flag on an event bus, shows a toast and publishes the reply.
 */
package com.cymezo.scooterrecite.ui.me.viewmodel

import androidx.lifecycle.MutableLiveData
import cody.bus.ElegantBus
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.baselib.ext.request
import com.cymezo.scooterrecite.model.bean.BaseResponse
import com.cymezo.scooterrecite.network.HttpRequestManger
import com.cymezo.scooterrecite.util.CacheUtil
import com.cymezo.scooterrecite.util.toast

class SettingViewModel : BaseViewModel() {

    var version = MutableLiveData<Int>()
    fun getNewVersion() {

    }

    val deleteAccountResponse = MutableLiveData<BaseResponse>()
    fun deleteAccout() {
        request(
                { HttpRequestManger.apiService.deleteAccountt() },
                {
                    // These steps run before the LiveData update, so observers of the reply find
                    // cache and login status already reset.
                    CacheUtil.resetDataWhenRelogin()
                    ElegantBus.getDefault("changeLoginStatus").post(false)
                    "注销成功！".toast()
                    deleteAccountResponse.value = it
                },
                {},
                true
        )
    }

}
