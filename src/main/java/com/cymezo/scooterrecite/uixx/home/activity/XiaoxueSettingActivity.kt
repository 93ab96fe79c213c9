/*
 * Shows the stored reading settings and lets the user change them, keeping each widget in step
 * with one field of the SettingEntity held by CacheUtil. showSettingInfo reads the setting once
 * and copies it into two switches, two radio groups and the open/close label pairs. Each listener
 * in initListeners re-reads the setting, changes one field, writes it back and updates the labels.
 * The switch listeners also record an event under pageName. initData and createObserver are empty,
 * and the view model is not used here.
 */
package com.cymezo.scooterrecite.uixx.home.activity

import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import com.google.android.material.radiobutton.MaterialRadioButton
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseActivity
import com.cymezo.scooterrecite.model.bean.SettingEntity
import com.cymezo.scooterrecite.uixx.home.viewmodel.XiaoxueSettingViewModel
import com.cymezo.scooterrecite.util.CacheUtil
import com.cymezo.scooterrecite.util.trackEvent

class XiaoxueSettingActivity : BaseActivity<XiaoxueSettingViewModel>() {

    override fun layoutId(): Int {
        return R.layout.xiaoxue_setting_activity
    }

    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        showSettingInfo()
    }

    private fun showSettingInfo() {
        // The try block swallows every Throwable, so a missing view leaves the switches and radio
        // groups at their layout defaults. With no stored setting the defaults of SettingEntity
        // are shown.
        try {
            // A missing stored setting falls back to a fresh SettingEntity, so the widgets show
            // its defaults.
            var setting = CacheUtil.getSetting() ?: SettingEntity()
            findViewById<Switch>(R.id.forceReadSwitch).isChecked = setting.isForceRead
            findViewById<Switch>(R.id.unLockedClassSwitch).isChecked = setting.unlockedAllClass
            // Each label pair shows one label and hides the other with INVISIBLE, so the row keeps
            // its size. The follow-read layout uses GONE instead, which removes its space while
            // forced reading is off.
            if (setting.isForceRead) {
                findViewById<TextView>(R.id.textViewOpen1).visibility = View.VISIBLE
                findViewById<TextView>(R.id.textViewClose1).visibility = View.INVISIBLE;
                findViewById<RelativeLayout>(R.id.followReadLayout).visibility = View.VISIBLE
            }else{
                findViewById<TextView>(R.id.textViewClose1).visibility = View.VISIBLE
                findViewById<TextView>(R.id.textViewOpen1).visibility = View.INVISIBLE;
                findViewById<RelativeLayout>(R.id.followReadLayout).visibility = View.GONE
            }

            if (setting.unlockedAllClass){
                findViewById<TextView>(R.id.textViewOpen2).visibility = View.VISIBLE
                findViewById<TextView>(R.id.textViewClose2).visibility = View.INVISIBLE;
            }else{
                findViewById<TextView>(R.id.textViewClose2).visibility = View.VISIBLE
                findViewById<TextView>(R.id.textViewOpen2).visibility = View.INVISIBLE;
            }

            // Stored counts 1 to 5 map to buttons one to five, and 100 maps to six. Any other
            // value checks no button from here, so the group stays as the layout set it.
            when (setting.followReadTimes) {
                1 -> findViewById<MaterialRadioButton>(R.id.one).isChecked = true
                2 -> findViewById<MaterialRadioButton>(R.id.two).isChecked = true
                3 -> findViewById<MaterialRadioButton>(R.id.three).isChecked = true
                4 -> findViewById<MaterialRadioButton>(R.id.four).isChecked = true
                5 -> findViewById<MaterialRadioButton>(R.id.five).isChecked = true
                100 -> findViewById<MaterialRadioButton>(R.id.six).isChecked = true
            }
            // Only modes 3 and 4 have buttons; any other stored value leaves the group unchanged.
            when (setting.reciteMode) {
                3 -> findViewById<MaterialRadioButton>(R.id.oneMode).isChecked = true
                4 -> findViewById<MaterialRadioButton>(R.id.twoMode).isChecked = true
            }
        }catch (e:Throwable){

        }
    }

    override fun initListeners() {
        // Every listener loads the setting from the cache instead of keeping a copy, so fields
        // written by the other controls survive. For example, after choosing two, toggling this
        // switch stores followReadTimes 2 together with the new flag.
        findViewById<Switch>(R.id.forceReadSwitch).setOnCheckedChangeListener { buttonView, isChecked ->
            // With no stored setting, the defaults of SettingEntity are changed and stored.
            val setting = CacheUtil.getSetting() ?: SettingEntity()
            setting?.isForceRead = isChecked
            CacheUtil.setSetting(setting)
            if (isChecked) {
                trackEvent(pageName, "打开强制跟读")
                findViewById<TextView>(R.id.textViewOpen1).visibility = View.VISIBLE
                findViewById<TextView>(R.id.textViewClose1).visibility = View.INVISIBLE;
                findViewById<RelativeLayout>(R.id.followReadLayout).visibility = View.VISIBLE
            } else {
                trackEvent(pageName, "关闭强制跟读")
                findViewById<TextView>(R.id.textViewClose1).visibility = View.VISIBLE
                findViewById<TextView>(R.id.textViewOpen1).visibility = View.INVISIBLE;
                findViewById<RelativeLayout>(R.id.followReadLayout).visibility = View.GONE

            }
        }

        findViewById<Switch>(R.id.unLockedClassSwitch).setOnCheckedChangeListener { buttonView, isChecked ->
            val setting = CacheUtil.getSetting() ?: SettingEntity()
            setting?.unlockedAllClass = isChecked
            CacheUtil.setSetting(setting)
            if (isChecked) {
                trackEvent(pageName, "开启解锁全篇目")
                findViewById<TextView>(R.id.textViewOpen2).visibility = View.VISIBLE
                findViewById<TextView>(R.id.textViewClose2).visibility = View.INVISIBLE;

            } else {
                trackEvent(pageName, "关闭解锁全篇目")
                findViewById<TextView>(R.id.textViewClose2).visibility = View.VISIBLE
                findViewById<TextView>(R.id.textViewOpen2).visibility = View.INVISIBLE;
            }

        }


        // followTimes starts at 3, which covers R.id.three and any id not listed. Checking six
        // stores 100, the same value showSettingInfo maps back to six.
        findViewById<RadioGroup>(R.id.readtimesRadioGroup).setOnCheckedChangeListener { group, checkId ->

            var followTimes: Int = 3
            when (checkId) {
                R.id.one -> followTimes = 1
                R.id.two -> followTimes = 2
                R.id.four -> followTimes = 4
                R.id.five -> followTimes = 5
                R.id.six -> followTimes = 100
            }
            var setting = CacheUtil.getSetting() ?: SettingEntity()

            setting?.followReadTimes = followTimes
            CacheUtil.setSetting(setting)
        }

        // reciteMode starts at 4, so twoMode and any unlisted id store 4; only oneMode stores 3.
        findViewById<RadioGroup>(R.id.reciteModeRadioGroup).setOnCheckedChangeListener { group, checkId ->

            var reciteMode: Int = 4
            when (checkId) {
                R.id.oneMode -> {
                    reciteMode = 3
                    trackEvent(pageName,"首字展示")
                }

                R.id.twoMode -> {
                    trackEvent(pageName,"无需展示")
                }

            }
            var setting = CacheUtil.getSetting() ?: SettingEntity()

            setting?.reciteMode = reciteMode
            CacheUtil.setSetting(setting)
        }

    }

    override fun createObserver() {
    }

    /**
     * Page label passed to every trackEvent call in this activity.
     */
    private var pageName = "儿童模式设置页"
}
