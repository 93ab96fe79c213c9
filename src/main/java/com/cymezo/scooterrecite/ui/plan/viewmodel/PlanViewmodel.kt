/*
 * Exposes plan and chapter network operations to the UI through LiveData fields, since the methods
 * return nothing and observers must subscribe to get results. Each method runs one apiService call
 * through launch, which takes a request block, a success callback, an error callback and a flag.
 * Results reach a field only when the status equals HTTP_SUCCESS, except the plan list. Otherwise
 * the server's msg or a fixed message is shown. Adding and deleting a chapter share the editPlan
 * endpoint and differ only in the action string.
 */
package com.cymezo.scooterrecite.ui.plan.viewmodel

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.baselib.ext.launch
import com.cymezo.scooterrecite.model.bean.BaseResponse
import com.cymezo.scooterrecite.model.bean.PlanAddResponse
import com.cymezo.scooterrecite.model.bean.PlanChapterListResponse
import com.cymezo.scooterrecite.model.bean.PlanListResponse
import com.cymezo.scooterrecite.model.bean.RecordListResponse
import com.cymezo.scooterrecite.network.HTTP_SUCCESS
import com.cymezo.scooterrecite.network.HttpRequestManger
import com.cymezo.baselib.ext.showMessage
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

class PlanViewmodel : BaseViewModel() {
    /**
     * Unlike the other fields, this one is set by every list response that arrives, whatever its
     * status.
     */
    var planListResponse = MutableLiveData<PlanListResponse>()
    var addPlanResponse = MutableLiveData<PlanAddResponse>()
    var planChapterListResponse = MutableLiveData<PlanChapterListResponse>()
    var addChapterResponse = MutableLiveData<BaseResponse>()
    var deleteChapterResponse = MutableLiveData<BaseResponse>()
    var deletePlanResponse = MutableLiveData<BaseResponse>()
    var lastRecordResponse = MutableLiveData<RecordListResponse>()

    //获取计划列表
    fun getRecitePlanList(show_completion: Boolean = false) {
        // This is the only call here that passes false as launch's last argument, and its status
        // is not checked before posting.
        launch({
            HttpRequestManger.apiService.getRecitePlanList(show_completion)
        }, {
            planListResponse.value = it
        }, {
            showMessage("获取计划异常，请稍后再试！")
        }, false)
    }

    //添加计划
    fun addRecitePlan(title: String) {
        launch({
            HttpRequestManger.apiService.addRecitePlan(title)
        }, {
            // A non-success status is not posted, so observers of addPlanResponse see only
            // successful results and the server's msg is shown instead.
            if (HTTP_SUCCESS == it.status) {
                addPlanResponse.value = it
            } else {
                showMessage(it.msg)
            }
        }, {
            showMessage("添加计划异常，请稍后再试！")
        }, true)
    }

    //获取某个计划的详细信息
    fun getPlanDetail(planId: Int) {
        launch({
            HttpRequestManger.apiService.getPlanByID(planId)
        }, {
            if (HTTP_SUCCESS == it.status) {
                planChapterListResponse.value = it
            } else {
                showMessage(it.msg)
            }
        }, {
            showMessage("获取计划异常，请稍后再试！")
        }, true)
    }

    //添加一个章节
    fun addChapter(planId: Int, chapter_id: Int, is_sys: Boolean, language: Int) {
        launch({
            // The JSON body is built by hand, for example
            // {"action":"add-chapter","language":1,"chapter_id":5,"is_sys":true}. It is sent to
            // editPlan together with planId, which travels separately from the body.
            val jsonObject = JsonObject()
            jsonObject.addProperty("action", "add-chapter")
            jsonObject.addProperty("language", language)
            jsonObject.addProperty("chapter_id", chapter_id)
            jsonObject.addProperty("is_sys", is_sys)
            val body = jsonObject.toString().toRequestBody(
                "application/json;charset=utf-8".toMediaType()
            )
            HttpRequestManger.apiService.editPlan(planId, body)
        }, {
            if (HTTP_SUCCESS == it.status) {
                addChapterResponse.value = it
            } else {
                showMessage(it.msg)
            }
        }, {
            showMessage("添加异常，请稍后再试！")
        }, true)
    }

    //删除一个章节
    fun deleteChapter(planId: Int, chapter_id: Int, is_sys: Boolean, language: Int) {
        launch({
            val jsonObject = JsonObject()
            // This builds the same body as addChapter except that the action is del-chapter, so
            // both requests hit the same editPlan endpoint.
            jsonObject.addProperty("action", "del-chapter")
            jsonObject.addProperty("language", language)
            jsonObject.addProperty("chapter_id", chapter_id)
            jsonObject.addProperty("is_sys", is_sys)
            val body = jsonObject.toString().toRequestBody(
                "application/json;charset=utf-8".toMediaType()
            )
            HttpRequestManger.apiService.editPlan(planId, body)
        }, {
            if (HTTP_SUCCESS == it.status) {
                deleteChapterResponse.value = it
            } else {
                showMessage(it.msg)
            }
        }, {
            showMessage("删除异常，请稍后再试！")
        }, true)
    }

    fun getLastRecord() {
        launch({
            // The value 10 is fixed here, so callers cannot change it.
            HttpRequestManger.apiService.getLastRecord(10)
        }, {
            if (HTTP_SUCCESS == it.status) {
                lastRecordResponse.value = it
            } else {
                showMessage(it.msg)
            }
        }, {
            showMessage("获取记录异常，请稍后再试！")
        }, true)
    }

    /**
     * Observers of deletePlanResponse hear only about successful deletions, while a failed status
     * or an exception only shows a message.
     */
    fun deletePlan(planId: Int) {
        launch({
            HttpRequestManger.apiService.deletePlan(planId)
        }, {
            if (HTTP_SUCCESS == it.status) {
                deletePlanResponse.value = it
            } else {
                showMessage(it.msg)
            }
        }, {
            showMessage("删除计划异常，请稍后再试！")
        }, true)
    }

}
