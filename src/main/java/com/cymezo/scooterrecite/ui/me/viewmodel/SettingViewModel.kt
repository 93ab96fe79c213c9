package com.cymezo.scooterrecite.ui.me.viewmodel

import androidx.lifecycle.MutableLiveData
import cody.bus.l
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.baselib.ext.launch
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
        launch(
                { HttpRequestManger.apiService.deleteAccount() },
                {
                    // Cached data is reset before the "changeLoginStatus" event and the response
                    // go out, so anything reacting to either already sees the cleared state.
                    CacheUtil.resetDataWhenRelogin()
                    l.a("changeLoginStatus").i(false)
                    "注销成功！".toast()
                    deleteAccountResponse.q(it)
                },
                {},
                true
        )
    }

}
