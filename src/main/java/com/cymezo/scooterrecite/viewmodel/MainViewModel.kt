/*
 * Fetches home-screen data from the server through HttpRequestManger.apiService and hands each
 * result to the view by setting one of the MutableLiveData fields, which the screen observes. Each
 * call goes through the request extension with three lambdas: the API call, a handler for the
 * response and a handler for failure. Most response handlers compare the status with HTTP_SUCCESS
 * and otherwise show the server's msg as a toast. The activity pop-up request and the 28-day plan
 * are chained, so the plan is fetched when the pop-ups cannot be shown. The second-share and
 * text-speed calls write to CacheUtil or ReciteStyle rather than to LiveData.
 */
package com.cymezo.scooterrecite.viewmodel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.baselib.ext.request
import com.cymezo.scooterrecite.model.bean.ActivityPopResponse
import com.cymezo.scooterrecite.model.bean.BannerResponse
import com.cymezo.scooterrecite.model.bean.CouponResponse
import com.cymezo.scooterrecite.model.bean.HotChapterResponse
import com.cymezo.scooterrecite.model.bean.NewVersionResponse
import com.cymezo.scooterrecite.model.bean.Plan28Days
import com.cymezo.scooterrecite.model.bean.RecordListResponse
import com.cymezo.scooterrecite.model.bean.UpdateQueryResponse
import com.cymezo.scooterrecite.network.HTTP_SUCCESS
import com.cymezo.scooterrecite.network.HttpRequestManger
import com.cymezo.scooterrecite.recite.ReciteStyle
import com.cymezo.scooterrecite.util.CacheUtil
import com.cymezo.scooterrecite.util.ScooterUtil

//主页Viewmodel
class MainViewModel : BaseViewModel() {

    /**
     * What the home screen loads when it opens and after a login: the server's pop-ups (coupons,
     * achievements, activities, fly-back days), which lead on to the 28-day plan.
     */
    fun loadHomeData() {
        getActivityPops()
    }

    /** The signed-in user's part: counts today's visit. Nothing is sent without a login. */
    fun loadUserData() {
        if (!ScooterUtil.isNeedLogin()) {
            submitDau()
        }
    }


    fun submitDau() {
        // Both result handlers are empty, so neither the response nor a failure reaches the view.
        this.request(
            {
                HttpRequestManger.apiService.submitDau()
            },
            {
            },
            {

            },
            false
        )
    }

    fun updateQuery(version: String, sys: Int) {
        // This is the only request here that passes true as the last argument.
        this.request(
            {
                HttpRequestManger.apiService.UpdateQuery(version, sys)
            },
            {
                // Only a successful status is published, so observers of updateQuery never receive
                // an error response.
                if (HTTP_SUCCESS == it.status) {
                    updateQuery.value = it
                } else {
                    showToast(it.msg)
                }
            },
            {

            },
            true
        )
    }

    /**
     * updateQuery, plan28Days, activityPopResponse, lastRecordResponse, hotChapterResponse,
     * bannerResponse and versionInfo are each set only by the request of the same purpose in this
     * class.
     */
    val updateQuery = MutableLiveData<UpdateQueryResponse>()
    val plan28Days = MutableLiveData<Plan28Days>()
    val couponResponse = MutableLiveData<CouponResponse>()
    val activityPopResponse = MutableLiveData<ActivityPopResponse>()
    var lastRecordResponse = MutableLiveData<RecordListResponse>()
    var hotChapterResponse = MutableLiveData<HotChapterResponse>()
    val bannerResponse = MutableLiveData<BannerResponse>()
    val versionInfo = MutableLiveData<NewVersionResponse>()


    fun get28plan() {
        this.request(
            {
                HttpRequestManger.apiService.get28plan()
            },
            {
                // The plan is published without a status check, so observers can receive a
                // response that carries an error status.
                plan28Days.value = it
            },
            {

            },
            false
        )
    }


    /**
     * 查询活动弹框
     */
    fun getActivityPops() {
        this.request(
            {
                HttpRequestManger.apiService.getActivityPops()
            },
            {
                // On success only the pop-ups are published and the plan is not requested here; a
                // non-success status or a failed request both fall back to get28plan, so the
                // screen still asks for a plan.
                if (HTTP_SUCCESS == it.status) {
                    activityPopResponse.value = it
                } else {
                    get28plan()
                }
            },
            {
                get28plan()
            },
            false
        )
    }

    /**
     * 首页热门课文
     */
    fun getBanner() {
        this.request(
            {
                HttpRequestManger.apiService.getBanner()
            },
            {
                // Stored without a status check, unlike the hot-chapter and last-record requests.
                bannerResponse.value = it
            },
            {
                showToast("获取热门课文异常，请稍后再试！")
            },
            false
        )
    }

    fun getHotChapter(subject: String, volume: Int, num: Int) {
        this.request(
            {
                // subject, volume and num are forwarded unchanged to the server.
                HttpRequestManger.apiService.getHotChapter(subject, volume, num)
            },
            {
                if (HTTP_SUCCESS == it.status) {
                    hotChapterResponse.value = it
                } else {
                    showToast(it.msg)
                }
            },
            {
                showToast("获取热门课文异常，请稍后再试！")
            },
            false
        )
    }

    /**
     * 上次学习进度
     */
    fun getLastRecord(num: Int) {
        this.request(
            {
                HttpRequestManger.apiService.getLastRecord(num)
            },
            {
                if (HTTP_SUCCESS == it.status) {
                    lastRecordResponse.value = it
                } else {
                    showToast(it.msg)
                }
            },
            {

            },
            false
        )
    }


    fun getNewVersion() {
        this.request(
            {
                HttpRequestManger.apiService.getNewVersion()
            },
            {
                // Uses isSuccess() instead of comparing status, and a non-success response is
                // dropped without a toast.
                if (it.isSuccess()) {
                    versionInfo.value = it
                }
            },
            {

            },
            false
        )
    }

    fun getSecondShare() {
        this.request(
            {
                HttpRequestManger.apiService.getSecondShare()
            },
            {
                if (HTTP_SUCCESS == it.status) {
                    // The server sends the second-share value as text in msg: a msg of "3" stores
                    // 3, and a null msg stores -1.
                    CacheUtil.setSecondShare(it.msg?.toInt() ?: -1)
                    Log.d("TAG", "getSecondShare: ======" + it.msg)
                }
            },
            {

            },
            false
        )
    }


    /**
     * 图文消息朗读速率
     */
    fun getTextSpeed(subject: String, volume: Int) {
        this.request(
            {
                HttpRequestManger.apiService.getTextSpeed(subject, volume)
            },
            {
                if (HTTP_SUCCESS == it.status) {
                    // The rates are taken only when the server sends exactly three, ordered as
                    // 0.8, 1.0 and 1.2.
                    if (!it.speaking_rate.isNullOrEmpty() && it.speaking_rate.size == 3) {
                        // Index 0 becomes the 0.8 rate, index 1 the 1.0 rate and index 2 the 1.2
                        // rate.
                        ReciteStyle.AUDIO_SPPED_0_8 = it.speaking_rate[0].toFloat()
                        ReciteStyle.AUDIO_SPPED_1_0 = it.speaking_rate[1].toFloat()
                        ReciteStyle.AUDIO_SPPED_1_2 = it.speaking_rate[2].toFloat()
                    }
                    // After any successful response, the saved setting's audioSpeed is set to the
                    // current 1.0 rate, whether or not the server's list replaced it. apply
                    // changes the setting only when getSetting returns one.
                    CacheUtil.setSetting(CacheUtil.getSetting()?.apply {
                        audioSpeed = ReciteStyle.AUDIO_SPPED_1_0
                    })
                } else {
                    showToast(it.msg)
                }
            },
            {
                showToast("获取热门课文异常，请稍后再试！")
            },
            false
        )
    }
}
