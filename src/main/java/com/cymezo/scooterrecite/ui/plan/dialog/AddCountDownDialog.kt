/*
 * Shows a bottom popup where the user enters an event title and picks a future date on year, month
 * and day wheels, then stores both through CacheUtil and notifies an optional listener. onCreate
 * styles the wheels, attaches listeners and calls initDate, which fills the wheel lists and
 * preselects tomorrow. Each wheel or text change updates the select fields, rebuilds the day list
 * when year or month moves, and recolors the OK button through a silent validation. The current
 * fields are set once in initDate and serve as the baseline every date check compares against.
 */
package com.cymezo.scooterrecite.ui.plan.dialog

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.LogUtils
import com.contrarywind.view.WheelView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.material.button.MaterialButton
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.util.CacheUtil
import com.cymezo.scooterrecite.util.toast
import com.lxj.xpopup.core.BottomPopupView
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.listener.OnItemSelectedListener
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * 添加倒计时
 */
class AddCountDownDialog(context: Context) : BottomPopupView(context) {

    /**
     * Optional; it is called only after a valid title and date have been saved.
     */
    private var mListener: OnClickListener? = null
    fun setClickListener(listener: OnClickListener) {
        mListener = listener
    }

    interface OnClickListener {
        fun onCreate()
    }

    /**
     * current* hold today's date in GMT+8 with a 1-based month. select* track the wheel choice and
     * start at tomorrow.
     */
    private var currentYear = 0
    private var currentMonth = 0
    private var currentDay = 0
    private var selectYear = 0
    private var selectMonth = 0
    private var selectDay = 0

    /**
     * Month and day labels carry a suffix that the StringToInt helpers strip. Year labels are
     * plain numbers, so stripping "年" leaves them unchanged.
     */
    private val listYear = mutableListOf<String>()
    private val listMonth = mutableListOf<String>()
    private val listDay = mutableListOf<String>()

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_add_count_down_layout
    }

    override fun onCreate() {
        super.onCreate()

        // The year wheel does not wrap, because its list is a bounded range. The month and day
        // wheels below are cyclic.
        findViewById<WheelView>(R.id.yearView).apply {
            setTextSize(20f)
            setCyclic(false)
            setTextXOffset(1)
            setTextColorOut(Color.parseColor("#FFF5F7FA"))
            setDividerColor(ContextCompat.getColor(context, R.color.transparent))
        }

        findViewById<WheelView>(R.id.monthView).apply {
            setTextSize(20f)
            setCyclic(true)
            setTextXOffset(1)
            setTextColorOut(Color.parseColor("#FFF5F7FA"))
            setDividerColor(ContextCompat.getColor(context, R.color.transparent))
        }

        findViewById<WheelView>(R.id.dayView).apply {
            setTextSize(20f)
            setCyclic(true)
            setTextXOffset(1)
            setTextColorOut(Color.parseColor("#FFF5F7FA"))
            setDividerColor(ContextCompat.getColor(context, R.color.transparent))
        }

        // A year or month change can alter the month length, so the day list is rebuilt before the
        // button state is checked again.
        findViewById<WheelView>(R.id.yearView).setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                selectYear = listYear[index].replace("年", "").toInt()
                updateDay()
                setBtnState(checkCorrect(false))
            }
        })

        findViewById<WheelView>(R.id.monthView).setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                selectMonth = monthStringToInt(listMonth[index])
                updateDay()
                setBtnState(checkCorrect(false))
            }
        })

        findViewById<WheelView>(R.id.dayView).setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                selectDay = dayStringToInt(listDay[index])
                setBtnState(checkCorrect(false))
            }
        })

        // Only afterTextChanged acts, so the button color follows every edit of the title.
        findViewById<EditText>(R.id.titleEt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                setBtnState(checkCorrect(false))
            }

        })

        // The save and notify steps run only if validation passes again, with toasts. The date is
        // stored before dismiss, so the listener runs after the values are in CacheUtil.
        findViewById<MaterialButton>(R.id.okBtn).setOnClickListener {
            if (checkCorrect(true)) {
                CacheUtil.setCountDownTitle(findViewById<EditText>(R.id.titleEt).text.toString())
                CacheUtil.setCountDownDate(selectYear, selectMonth, selectDay)
                dismiss()
                toast("添加倒计时成功！")
                mListener?.onCreate()
            }
        }

        findViewById<ImageView>(R.id.closeImg).setOnClickListener {
            dismiss()
        }

        findViewById<ImageView>(R.id.img1).setOnClickListener {
        }

        findViewById<ImageView>(R.id.img2).setOnClickListener {
        }

        findViewById<ImageView>(R.id.img3).setOnClickListener {
        }

        findViewById<ImageView>(R.id.img4).setOnClickListener {

        }

        findViewById<ImageView>(R.id.img5).setOnClickListener {

        }

        findViewById<ImageView>(R.id.img6).setOnClickListener {

        }

        initDate()
        findViewById<EditText>(R.id.titleEt).requestFocus()
    }

    /**
     * Checks run in order: empty title, title longer than 6 characters, then date. The first
     * failure returns false. With needToast set, it also shows the matching message, and a title
     * failure shakes the field.
     */
    private fun checkCorrect(needToast: Boolean = false): Boolean {
        if (findViewById<EditText>(R.id.titleEt).text.toString().isEmpty()) {
            if (needToast) {
                toast("请输入事件名称！")
                YoYo.with(Techniques.Shake).playOn(findViewById<EditText>(R.id.titleEt))
            }
            return false
        }

        if (findViewById<EditText>(R.id.titleEt).text.toString().length > 6) {
            if (needToast) {
                toast("事件名称不能超过6个字！")
                YoYo.with(Techniques.Shake).playOn(findViewById<EditText>(R.id.titleEt))
            }
            return false
        }

        // Both strings are parsed by the same pattern to midnight of their day. Choosing today
        // therefore gives equal times and fails; only tomorrow or later passes.
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        LogUtils.d(currentYear.toString() + "-" + currentMonth + "-" + currentDay)
        LogUtils.d(selectYear.toString() + "-" + selectMonth + "-" + selectDay)
        val dateNow: Date = sdf.parse(currentYear.toString() + "-" + currentMonth + "-" + currentDay)
        val dateSet: Date = sdf.parse(selectYear.toString() + "-" + selectMonth + "-" + selectDay)

        if (dateSet.time <= dateNow.time) {
            if (needToast) {
                toast("选择的日期必须大于当前时间，请重新选择！")
            }
            return false
        }
        return true
    }

    /**
     * Returns the length of a month numbered 1 to 12. Any year divisible by 4 gives February 29
     * days, so getDay(y, 2) is 29 when y % 4 == 0 and 28 otherwise.
     */
    private fun getDay(year: Int, month: Int): Int {
        val isLeapYear = (year % 4 == 0)
        return when (month) {
            1, 3, 5, 10, 12, 7, 8 -> 31
            2 -> if (isLeapYear) 29 else 28
            else -> 30
        }
    }

    /**
     * Reads today in GMT+8 and adds 1 to Calendar.MONTH because it counts from 0. The selected
     * date then starts one day later.
     */
    private fun initDate() {
        val cal = Calendar.getInstance()
        cal.timeZone = TimeZone.getTimeZone("GMT+8:00") //设置时区
        currentYear = cal.get(Calendar.YEAR)
        currentMonth = cal.get(Calendar.MONTH) + 1
        currentDay = cal.get(Calendar.DAY_OF_MONTH)

        selectYear = currentYear
        selectMonth = currentMonth
        selectDay = currentDay + 1

        // Example: on day 31 of month 12, selectDay becomes 32, which exceeds 31. It rolls to day
        // 1 of month 13, which in turn rolls to month 1 of the next year.
        if (selectDay > getDay(selectYear, selectMonth)) { // 判断是否要进入下一个月的事件选择
            selectDay = 1
            selectMonth += 1
            if (selectMonth > 12) { // 判断是否要进入下一年
                selectMonth = 1
                selectYear += 1
            }
        }

        LogUtils.d("$currentYear" + "年" + "$currentMonth" + "月" + "$currentDay" + "日")

        // Eleven years are offered: the current year through ten years later.
        for (i in currentYear..(currentYear + 10)) {
            listYear.add(i.toString())
        }

        for (i in 1..12) {
            listMonth.add(i.toString() + "月")
        }

        // The day list is built for the selected month, which is the next one when tomorrow rolls into it.
        val dayCount = getDay(selectYear, selectMonth)

        for (i in 1..dayCount) {
            listDay.add(i.toString() + "日")
        }

        // Adapters are installed after the lists are filled. The loops below then place each wheel
        // on the label that parses to the preselected value.
        findViewById<WheelView>(R.id.yearView).adapter = ArrayWheelAdapter(listYear)
        findViewById<WheelView>(R.id.monthView).adapter = ArrayWheelAdapter(listMonth)
        findViewById<WheelView>(R.id.dayView).adapter = ArrayWheelAdapter(listDay)

        // 设置初始项目
        listYear.forEachIndexed { index, item ->
            if (yearStringToInt(item) == selectYear) {
                findViewById<WheelView>(R.id.yearView).currentItem = index
            }
        }

        listMonth.forEachIndexed { index, item ->
            if (monthStringToInt(item) == selectMonth) {
                findViewById<WheelView>(R.id.monthView).currentItem = index
            }
        }


        listDay.forEachIndexed { index, item ->
            if (dayStringToInt(item) == selectDay) {
                // Day labels run 1..n in order, so the match sits at index selectDay - 1.
                findViewById<WheelView>(R.id.dayView).currentItem = index
            }
        }

    }

    /**
     * Only the colors change here; the button stays clickable. On a click, the full check runs
     * again with toasts.
     */
    private fun setBtnState(isCorrect: Boolean) {
        if (isCorrect) {
            findViewById<MaterialButton>(R.id.okBtn).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorAccent))
            findViewById<MaterialButton>(R.id.okBtn).setTextColor(ContextCompat.getColor(context, R.color.white))
        } else {
            findViewById<MaterialButton>(R.id.okBtn).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.greylight))
            findViewById<MaterialButton>(R.id.okBtn).setTextColor(Color.parseColor("#33303133"))
        }
    }

    private fun updateDay() {
        // The count comes from the wheels' current items, not the select fields. Example: with day
        // 31 chosen, moving the month to 4 gives 30 days, so selectDay becomes 30 and the wheel
        // shows index 29.
        val dayCount = getDay(yearStringToInt(listYear[findViewById<WheelView>(R.id.yearView).currentItem]),monthStringToInt(listMonth[findViewById<WheelView>(R.id.monthView).currentItem]))
        // The list is cleared and refilled before a new adapter is set. A previously chosen day
        // beyond the new count becomes the month's last day, on the wheel and in selectDay.
        listDay.clear()

        for (i in 1..dayCount) {
            listDay.add(i.toString() + "日")
        }

        findViewById<WheelView>(R.id.dayView).adapter = ArrayWheelAdapter(listDay)
        selectDay = selectDay.coerceAtMost(dayCount)
        findViewById<WheelView>(R.id.dayView).currentItem = selectDay - 1
    }

    /**
     * Each helper strips its suffix and parses the rest; toInt throws NumberFormatException if
     * what remains is not a number.
     */
    fun monthStringToInt(str: String): Int = str.replace("月", "").toInt()
    fun dayStringToInt(str: String): Int = str.replace("日", "").toInt()
    fun yearStringToInt(str: String): Int = str.replace("年", "").toInt()
}
