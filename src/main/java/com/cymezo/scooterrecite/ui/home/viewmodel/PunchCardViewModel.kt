/*
 * Runs get28plan and punchCard28plan through the base request helper, posting the Plan28Days
 * handed to each second lambda into its own LiveData, so observers of plan28Days and
 * punchCardResponse each see only the matching call.
 */
package com.cymezo.scooterrecite.ui.home.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.baselib.ext.request
import com.cymezo.scooterrecite.model.bean.Plan28Days
import com.cymezo.scooterrecite.network.HttpRequestManger

class PunchCardViewModel : BaseViewModel() {

    val plan28Days = MutableLiveData<Plan28Days>()
    val punchCardResponse = MutableLiveData<Plan28Days>()

    fun get28plan() {
        request({ HttpRequestManger.apiService.get28plan() }, {
            plan28Days.value = it
        }, {}, true
        )
    }

    fun punchCard28plan() {
        request({ HttpRequestManger.apiService.punchCard28plan() }, {
            punchCardResponse.value = it
        }, {}, true
        )
    }

    /**
     * Starts false; nothing in this class reads or sets it.
     */
    var isShareSuccess = false

}
