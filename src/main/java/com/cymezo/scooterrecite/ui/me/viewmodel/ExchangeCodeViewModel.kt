/*
 * Submits a code to the server's cdKey endpoint through the base request helper and exposes the
 * successful reply as LiveData.
 */
package com.cymezo.scooterrecite.ui.me.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.baselib.ext.request
import com.cymezo.scooterrecite.model.bean.CdKeyResponse
import com.cymezo.scooterrecite.network.HttpRequestManger

class ExchangeCodeViewModel : BaseViewModel() {

    /**
     * Updated only from the success callback, so observers never see failed attempts.
     */
    val cdKeyResponse = MutableLiveData<CdKeyResponse>()

    fun exchangeCode(cdKey: String) {
        request(
                { HttpRequestManger.apiService.cdKey(cdKey)},
                {cdKeyResponse.value = it},
                {},
                true
        )
    }

}
