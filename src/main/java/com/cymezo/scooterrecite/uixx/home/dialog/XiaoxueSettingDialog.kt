/*
 * Shows a centered popup where the user toggles force-read and all-class unlocking and picks a
 * follow-read count from one to five, saving each change through SettingStore.UserSettings. On
 * creation it first copies the saved settings into the switches and radio buttons, then attaches
 * the listeners. Each listener saves its change at once, with no separate confirm step. The
 * force-read state also decides whether the follow-read count section is visible.
 */
package com.cymezo.scooterrecite.uixx.home.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.Switch
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.radiobutton.MaterialRadioButton
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.ViewIds
import com.cymezo.scooterrecite.util.SettingStore
import com.lxj.xpopup.core.CenterPopupView

/**
 * @title ：设置弹窗
 */
@SuppressLint("ViewConstructor")
class XiaoxueSettingDialog(context: Context): CenterPopupView(context) {


    /**
     * Layout that XPopup inflates as the popup's content; every findViewById below looks up views
     * inside it.
     */
    override fun getImplLayoutId() = R.layout.xiaoxue_setting_dialog

    /**
     * 根据已保存的设置刷新开关状态和跟读次数
     */
    private fun showSettingInfo(){
        // Any error while reading settings or finding views is swallowed, so the dialog still
        // opens with the layout's default view states.
        try {
            SettingStore.UserSettings.getSettingEntity()?.let {
                findViewById<Switch>(ViewIds.forceReadSwitch).isChecked = it.isForceRead == true
                findViewById<Switch>(ViewIds.unLockedClassSwitch).isChecked = it.unlockedAllClass
                if (it.isForceRead) {
                    findViewById<ConstraintLayout>(ViewIds.followReadLayout).visibility = View.VISIBLE
                } else {
                    findViewById<ConstraintLayout>(ViewIds.followReadLayout).visibility = View.GONE
                }
                // A stored count outside 1 to 5, such as 0 or 6, leaves every radio button
                // unchecked.
                when (it.followReadTimes){
                    1 -> { findViewById<MaterialRadioButton>(ViewIds.one).isChecked = true }
                    2 -> { findViewById<MaterialRadioButton>(ViewIds.two).isChecked = true }
                    3 -> { findViewById<MaterialRadioButton>(ViewIds.three).isChecked = true }
                    4 -> { findViewById<MaterialRadioButton>(ViewIds.four).isChecked = true }
                    5 -> { findViewById<MaterialRadioButton>(ViewIds.five).isChecked = true }
                }
            }
        } catch (e: Throwable){

        }
    }


    override fun onCreate() {
        super.onCreate()
        // Fills the views before any listener is attached, so setting isChecked here fires no
        // callback and writes nothing back.
        showSettingInfo()
        findViewById<ImageView>(ViewIds.closeImg).setOnClickListener {
            dismiss()
        }
        val forceReadSwitch = findViewById<Switch>(ViewIds.forceReadSwitch)
        forceReadSwitch.setOnCheckedChangeListener { _, isChecked ->
            val userSettings = SettingStore.UserSettings.getSettingEntity()
            userSettings?.let {
                it.isForceRead = isChecked
            }
            SettingStore.UserSettings.saveSettingEntity(userSettings)
            // Same visibility rule as in showSettingInfo: the follow-read count choices appear
            // only while force-read is on.
            if (isChecked) {
                findViewById<ConstraintLayout>(ViewIds.followReadLayout).visibility = View.VISIBLE
            } else {
                findViewById<ConstraintLayout>(ViewIds.followReadLayout).visibility = View.GONE
            }
        }
        val unlockedSwitch = findViewById<Switch>(ViewIds.unLockedClassSwitch)
        unlockedSwitch.setOnCheckedChangeListener { _, isChecked ->
            val userSettings = SettingStore.UserSettings.getSettingEntity()
            userSettings?.let {
                it.unlockedAllClass = isChecked
            }
            SettingStore.UserSettings.saveSettingEntity(userSettings)
        }
        val readtimesRadioGroup = findViewById<RadioGroup>(ViewIds.readtimesRadioGroup)
        readtimesRadioGroup.setOnCheckedChangeListener { group, checkedId ->
            val readtimes = when(checkedId){
                R.id.one -> {
                    1
                }
                R.id.two -> {
                    2
                }
                R.id.three -> {
                    3
                }
                R.id.four -> {
                    4
                }
                R.id.five -> {
                    5
                }
                else -> 3
            }
            val userSettings = SettingStore.UserSettings.getSettingEntity()
            userSettings?.let {
                it.followReadTimes = readtimes
            }
            SettingStore.UserSettings.saveSettingEntity(userSettings)
        }

    }



}
