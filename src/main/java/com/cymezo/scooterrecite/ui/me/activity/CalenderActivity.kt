/*
 * Shows a month calendar of the user's attendance. selectYear and selectMonth hold the month in
 * view. Each month change, whether from the arrow buttons or from scrolling the calendar, updates
 * the header and requests that month from the view model. The observer then marks each returned
 * day on the calendar and shows the running total of days. The share button passes that total to a
 * dialog.
 */
package com.cymezo.scooterrecite.ui.me.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.BarUtils
import com.haibin.calendarview.Calendar
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseActivity
import com.cymezo.scooterrecite.config.ChickenBloodText
import com.cymezo.scooterrecite.ui.me.dialog.ShareAttendanceDialog
import com.cymezo.scooterrecite.util.ScooterUtil
import com.cymezo.scooterrecite.util.trackEvent
import com.lxj.xpopup.XPopup

import kotlinx.android.synthetic.main.activity_calendar_layout.*

import java.text.SimpleDateFormat

class CalenderActivity : BaseActivity<AttendanceViewmodel>() {

    val pageName = "学习打卡页"

    var selectYear=0

    var selectMonth=0

    @SuppressLint("SimpleDateFormat", "SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        BarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.transparent))
        val format = SimpleDateFormat("yyyy/MM/dd")
        timeTv.text = format.format(System.currentTimeMillis())
        // The month is zero-padded, so month 3 shows as 03.
        calendarDateTv.text =
            "${calendarView.curYear}年${String.format("%02d", calendarView.curMonth)}月"
        chickenBloodText.text = ChickenBloodText.textList.random()
        // The selection starts at the calendar's current month, so getAttendance requests that
        // month until the user moves to another one.
        selectYear=calendarView.curYear
        selectMonth=calendarView.curMonth
        if(ScooterUtil.isHisense()){
            shateBtn.visibility = View.GONE
        }
    }

    override fun layoutId() = R.layout.activity_calendar_layout

    override fun initData() {
        getAttendance()
    }

    @SuppressLint("SetTextI18n")
    override fun initListeners() {
        preMonthImg.setOnClickListener {
            calendarView.scrollToPre(true)
        }
        nextMonthImg.setOnClickListener {
            calendarView.scrollToNext(true)
        }
        // The arrow buttons only scroll the calendar. This listener is where the selection and the
        // request actually change.
        calendarView.setOnMonthChangeListener { year, month ->
            calendarDateTv.text = "${year}年${String.format("%02d", month)}月"
            selectYear=year
            selectMonth=month
            getAttendance()
        }
        shateBtn.setOnClickListener {
            trackEvent(pageName,"分享日签")
            // If no response has arrived yet, the dialog is given 0 days.
            val accruingAttendanceDays = mViewModel.attendanceResponse.value?.accruing_attendance_days
                ?: 0
            XPopup.Builder(this).asCustom(ShareAttendanceDialog(this,accruingAttendanceDays)).show()
        }
    }

    fun getAttendance() {
        mViewModel.getAttendance(selectYear, selectMonth)
    }

    override fun createObserver() {
        mViewModel.attendanceResponse.observe(this) {
            attendanceDaysTv.text = it.accruing_attendance_days.toString()
            // Clearing first stops the previous month's marks from staying on the calendar.
            calendarView.clearSchemeDate()
            for (day in it.daily_attendance_days){
                val calendar = Calendar()
                calendar.day = day
                // The response holds only day numbers, so the year and month come from the current
                // selection. The view model drops responses for any month that is no longer the
                // latest request, so these values match the data.
                calendar.year = selectYear
                calendar.month = selectMonth
                calendarView.addSchemeDate(calendar)
            }
        }
    }

}
