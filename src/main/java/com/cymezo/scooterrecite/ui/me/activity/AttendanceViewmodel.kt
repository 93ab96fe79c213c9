package com.cymezo.scooterrecite.ui.me.activity

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.baselib.ext.request
import com.cymezo.scooterrecite.model.bean.AttendanceResponse
import com.cymezo.scooterrecite.network.HttpRequestManger

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

class AttendanceViewmodel:BaseViewModel(){

    val attendanceResponse = MutableLiveData<AttendanceResponse>()

    private var latestMonth: Pair<Int, Int>? = null

    /**
     * Sends {"year": year, "month": month} as a UTF-8 JSON body, with no range check on month. A
     * successful result goes to attendanceResponse, unless a later month has been asked for since;
     * failures are ignored.
     */
    fun getAttendance(year:Int,month:Int) {
        val requestedMonth = year to month
        latestMonth = requestedMonth
        request({
            val format = "application/json;charset=utf-8".toMediaType()
            val jsonObject = JsonObject()
            jsonObject.addProperty("year", year)
            jsonObject.addProperty("month", month)
            HttpRequestManger.apiService
                .getAttendance(jsonObject.toString().toRequestBody(format))
        }, {
            if (requestedMonth == latestMonth) attendanceResponse.value = it
        },{ }, false)
    }
}
