/*
 * Prepares app startup by initializing the SDKs and app config, then storing default grade
 * selections in the cache when none are stored. It then reports readiness through isIntSucces,
 * either directly or after a user info request when a token is cached. initApp must run for any
 * value to be posted, and getUserInfo runs only from initApp.
 */
package com.cymezo.scooterrecite.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.baselib.ext.request
import com.cymezo.scooterrecite.App
import com.cymezo.scooterrecite.config.Config
import com.cymezo.scooterrecite.model.bean.GradeInfo
import com.cymezo.scooterrecite.network.HTTP_SUCCESS
import com.cymezo.scooterrecite.network.HttpRequestManger
import com.cymezo.scooterrecite.util.CacheUtil
import com.cymezo.scooterrecite.util.toast

/**
 * isIntSucces becomes true once startup may continue and false only when the user info request
 * errors; a non-200 reply shows the message and startup goes on with the cached user.
 */
class WelcomeViewModel : BaseViewModel() {
    val isIntSucces = MutableLiveData<Boolean>()

    private fun getUserInfo(){
        request({ HttpRequestManger.apiService.getUserInfo() }, {
            if (HTTP_SUCCESS == it.status){
                CacheUtil.setUserInfo(it.user_info)
                isIntSucces.value = true
            }else {
                it.msg?.toast()
                isIntSucces.value = true
            }
        }, error = { isIntSucces.value = false })
    }

    fun initApp(){
        val app = App.instance()
        app.initThirdPartySdk()
        app.initAppConfig()
        // A default is written only when nothing is cached, so a selection saved earlier is kept
        // on later launches.
        if (CacheUtil.getGradeInfo() == null) {
            val g = GradeInfo().apply {
                subject = Config.subjectList[6]
                volume = Config.volumeList[0]
            }
            CacheUtil.setGradeInfo(g)
        }
        // This is a second, separate cached selection, seeded from the first subject entry.
        if (null == CacheUtil.getXiaoxueGradeInfo()){
            val g = GradeInfo().apply {
                subject = Config.subjectList[0]
                volume = Config.volumeList[0]
            }
            CacheUtil.setXiaoxueGradeInfo(g)
        }
        // A null token and an empty token both skip the network request, because there is no user
        // to fetch.
        if (CacheUtil.getToken().isNullOrEmpty()){
            isIntSucces.value = true
        }else{
            getUserInfo()
        }
    }
}
