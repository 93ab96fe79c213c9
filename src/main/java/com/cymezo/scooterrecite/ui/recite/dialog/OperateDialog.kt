/*
 * Builds the bottom popup behind the recitation page's "more" menu, with two tabs. The first tab
 * holds action rows (history, two share targets, add to plan, tips); each row closes the popup and
 * hands off to the host through OnClickListener. The second tab holds reading options (text size,
 * background, audio speed, title/author playback). Those options are stored through CacheUtil and
 * announced on the "settingChange" bus. In onCreate, refreshViewState first sets the views from
 * the cached settings, and only then does initClickListeners attach the handlers.
 */
package com.cymezo.scooterrecite.ui.recite.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.core.content.ContextCompat
import cody.bus.ElegantBus
import com.blankj.utilcode.util.LogUtils
import com.google.android.material.button.MaterialButton
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.SettingEntity
import com.cymezo.scooterrecite.recite.ReciteStyle
import com.cymezo.scooterrecite.util.CacheUtil
import com.cymezo.scooterrecite.util.ScooterUtil
import com.cymezo.scooterrecite.util.trackEvent
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView

/**
 * sysMode is fixed at construction. When it is false, refreshViewState hides the share section,
 * and isSysMode reports the flag back.
 */
@SuppressLint("ViewConstructor")
class OperateDialog(context: Context, private val sysMode:Boolean):BottomPopupView(context) {
    /**
     * Every trackEvent call in this popup passes this value as its first argument, so all of its
     * analytics events are grouped under one name.
     */
    private val logTag="背诵页更多弹窗"

    val white = ContextCompat.getColor(context, R.color.white)
    val transparent=ContextCompat.getColor(context,R.color.transparent)

    /**
     * XPopup inflates this layout as the popup body. Every findViewById below depends on the ids
     * defined in it.
     */
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_recite_operate_layout
    }

    /**
     * Stays null until setClickListener is called. Until then the action rows still dismiss and
     * track the click, but the safe call skips the host callback.
     */
    var mlistener: OnClickListener? = null

    /**
     * 监听回调：点击弹窗中的按钮时的事件处理
     */
    interface OnClickListener {
        /**
         * Called after the popup has already been dismissed, as is each callback here.
         */
        fun onHistory()
        fun onShareWechat()
        fun onShareFriecdCircle()
        fun onAddPlan()
        fun onAudioTips()
    }
    /**
     * The order matters. refreshViewState sets palyTitleSwitch.isChecked before its change
     * listener exists, so opening the popup does not save the setting, post settingChange or log a
     * toggle event.
     */
    override fun onCreate(){
        super.onCreate()
        refreshViewState()
        initClickListeners()
    }

    /**
     * Wires every clickable view in the layout. Only the tab buttons and the settings options
     * leave the popup open; all the other rows and the cancel button dismiss it.
     */
    fun initClickListeners(){
        findViewById<MaterialButton>(R.id.cancelTv).setOnClickListener {
            dismiss()
        }
        // Each action row calls dismiss before notifying the host, so any screen or dialog the
        // host opens appears after this popup has started closing.
        findViewById<LinearLayout>(R.id.reciteRecordLayout).setOnClickListener {
            dismiss()
            trackEvent(logTag,"背诵记录")
            mlistener?.onHistory()
        }
        findViewById<LinearLayout>(R.id.shareWechatLayout).setOnClickListener {
            dismiss()
            trackEvent(logTag,"分享内容")
            mlistener?.onShareWechat()
        }

        // This row logs the same event label as the WeChat row, so the two share targets cannot be
        // told apart in analytics.
        findViewById<LinearLayout>(R.id.sharePengyouLayout).setOnClickListener {
            dismiss()
            trackEvent(logTag,"分享内容")
            mlistener?.onShareFriecdCircle()

        }
        findViewById<LinearLayout>(R.id.addPlanLayout).setOnClickListener {
            dismiss()
            trackEvent(logTag,"添加至计划")
            mlistener?.onAddPlan()
        }
        findViewById<LinearLayout>(R.id.reciteTipsLayout).setOnClickListener {
            dismiss()
            trackEvent(logTag,"背诵小贴士")
            XPopup.Builder(context).asCustom(ReciteStepDialog(context)).show()
            // Fires after the ReciteStepDialog has been shown, so the host is notified in addition
            // to the built-in tips popup, not instead of it.
            mlistener?.onAudioTips()
        }
        // Swaps the tab highlight: the accent tint moves to the settings button and the operate
        // button goes back to grey.
        findViewById<MaterialButton>(R.id.textSettingBtn).setOnClickListener {
            trackEvent(logTag,"界面设置")
            findViewById<MaterialButton>(R.id.textOperateBtn).backgroundTintList= ColorStateList.valueOf(ContextCompat.getColor(context,R.color.greylight))
            findViewById<MaterialButton>(R.id.textOperateBtn).setTextColor(ContextCompat.getColor(context,R.color.normalTextColor))

            findViewById<MaterialButton>(R.id.textSettingBtn).backgroundTintList= ColorStateList.valueOf(ContextCompat.getColor(context,R.color.colorAccent))
            findViewById<MaterialButton>(R.id.textSettingBtn).setTextColor(ContextCompat.getColor(context,R.color.white))

            // INVISIBLE keeps the hidden panel in layout, unlike GONE, so both panels still
            // reserve their space while only one is drawn.
            findViewById<View>(R.id.textOperateLayout).visibility = View.INVISIBLE
            findViewById<View>(R.id.textSettingLayout).visibility = View.VISIBLE
        }
        // This mirrors the settings-tab handler, with the accent tint and panel visibility
        // reversed.
        findViewById<MaterialButton>(R.id.textOperateBtn).setOnClickListener {
            trackEvent(logTag,"文章操作")
            findViewById<MaterialButton>(R.id.textOperateBtn).backgroundTintList= ColorStateList.valueOf(ContextCompat.getColor(context,R.color.colorAccent))
            findViewById<MaterialButton>(R.id.textOperateBtn).setTextColor(ContextCompat.getColor(context,R.color.white))

            findViewById<MaterialButton>(R.id.textSettingBtn).backgroundTintList= ColorStateList.valueOf(ContextCompat.getColor(context,R.color.greylight))
            findViewById<MaterialButton>(R.id.textSettingBtn).setTextColor(ContextCompat.getColor(context,R.color.normalTextColor))

            findViewById<View>(R.id.textOperateLayout).visibility = View.VISIBLE
            findViewById<View>(R.id.textSettingLayout).visibility = View.INVISIBLE
        }

        //字体设置
        val setting = CacheUtil.getSetting() ?: SettingEntity()
        // Each option in a group shows its own tick and hides the others in that group. It then
        // stores the value and posts settingChange so that listeners on that bus key can re-read
        // CacheUtil.getSetting().
        findViewById<FrameLayout>(R.id.textSizeSmallLayout).setOnClickListener {
            trackEvent(logTag,"字体小")
            findViewById<MaterialButton>(R.id.textSizeSmallBtn).visibility = View.VISIBLE
            findViewById<MaterialButton>(R.id.textSizeMiddleBtn).visibility = View.GONE
            findViewById<MaterialButton>(R.id.textSizeLargeBtn).visibility = View.GONE
            // The safe call is redundant, because the elvis operator above already makes setting
            // non-null.
            setting?.textSize = ReciteStyle.TEXT_SIZE_SMALL
            CacheUtil.setSetting(setting)
            ElegantBus.getDefault("settingChange").post(Any())
        }
        findViewById<FrameLayout>(R.id.textSizeMiddleLayout).setOnClickListener {
            trackEvent(logTag,"字体中")
            findViewById<MaterialButton>(R.id.textSizeSmallBtn).visibility = View.GONE
            findViewById<MaterialButton>(R.id.textSizeMiddleBtn).visibility = View.VISIBLE
            findViewById<MaterialButton>(R.id.textSizeLargeBtn).visibility = View.GONE
            setting?.textSize = ReciteStyle.TEXT_SIZE_MIDDLE
            CacheUtil.setSetting(setting)
            ElegantBus.getDefault("settingChange").post(Any())
        }
        findViewById<FrameLayout>(R.id.textSizeLargeLayout).setOnClickListener {
            trackEvent(logTag,"字体大")
            findViewById<MaterialButton>(R.id.textSizeSmallBtn).visibility = View.GONE
            findViewById<MaterialButton>(R.id.textSizeMiddleBtn).visibility = View.GONE
            findViewById<MaterialButton>(R.id.textSizeLargeBtn).visibility = View.VISIBLE
            setting?.textSize = ReciteStyle.TEXT_SIZE_LARGE
            CacheUtil.setSetting(setting)
            ElegantBus.getDefault("settingChange").post(Any())
        }
        //背景颜色
        findViewById<FrameLayout>(R.id.greenBgLayout).setOnClickListener {
            trackEvent(logTag,"豆沙绿")
            findViewById<MaterialButton>(R.id.greenBgBtn).visibility = View.VISIBLE
            findViewById<MaterialButton>(R.id.defaultBgBtn).visibility = View.GONE
            findViewById<MaterialButton>(R.id.yellowBgBtn).visibility = View.GONE
            setting?.textBg = ReciteStyle.TEXT_BG_GREEN
            CacheUtil.setSetting(setting)
            ElegantBus.getDefault("settingChange").post(Any())

        }
        findViewById<FrameLayout>(R.id.defaultBgLayout).setOnClickListener {
            trackEvent(logTag,"默认")
            findViewById<MaterialButton>(R.id.greenBgBtn).visibility = View.GONE
            findViewById<MaterialButton>(R.id.defaultBgBtn).visibility = View.VISIBLE
            findViewById<MaterialButton>(R.id.yellowBgBtn).visibility = View.GONE
            setting?.textBg = ReciteStyle.TEXT_BG_DEFAULT
            CacheUtil.setSetting(setting)
            ElegantBus.getDefault("settingChange").post(Any())
        }
        findViewById<FrameLayout>(R.id.yellowBgLayout).setOnClickListener {
            trackEvent(logTag,"牛皮黄")
            findViewById<MaterialButton>(R.id.greenBgBtn).visibility = View.GONE
            findViewById<MaterialButton>(R.id.defaultBgBtn).visibility = View.GONE
            findViewById<MaterialButton>(R.id.yellowBgBtn).visibility = View.VISIBLE
            setting?.textBg = ReciteStyle.TEXT_BG_YELLOW
            CacheUtil.setSetting(setting)
            ElegantBus.getDefault("settingChange").post(Any())

        }

        //播放速度设置
        findViewById<FrameLayout>(R.id.audioSpeed_0_8_Layout).setOnClickListener {
            trackEvent(logTag,"播放速度0.8")
            findViewById<MaterialButton>(R.id.audioSpeed_0_8_Btn).visibility = View.VISIBLE
            findViewById<MaterialButton>(R.id.audioSpeed_1_0_Btn).visibility = View.GONE
            findViewById<MaterialButton>(R.id.audioSpeed_1_2_Btn).visibility = View.GONE
            // The log line that follows prints the constant's name next to its actual value, so
            // the log shows which stored speed the label maps to.
            setting?.audioSpeed = ReciteStyle.AUDIO_SPPED_0_8

            LogUtils.d("当前"+"AUDIO_SPPED_0_8"+"实际速度"+ReciteStyle.AUDIO_SPPED_0_8)
            CacheUtil.setSetting(setting)
            ElegantBus.getDefault("settingChange").post(Any())

        }
        findViewById<FrameLayout>(R.id.audioSpeed_1_0_Layout).setOnClickListener {
            trackEvent(logTag,"播放速度1.0")
            findViewById<MaterialButton>(R.id.audioSpeed_0_8_Btn).visibility = View.GONE
            findViewById<MaterialButton>(R.id.audioSpeed_1_0_Btn).visibility = View.VISIBLE
            findViewById<MaterialButton>(R.id.audioSpeed_1_2_Btn).visibility = View.GONE
            setting?.audioSpeed = ReciteStyle.AUDIO_SPPED_1_0
            LogUtils.d("当前"+"AUDIO_SPPED_1_0"+"实际速度"+ReciteStyle.AUDIO_SPPED_1_0)

            CacheUtil.setSetting(setting)
            ElegantBus.getDefault("settingChange").post(Any())

        }
        findViewById<FrameLayout>(R.id.audioSpeed_1_2_Layout).setOnClickListener {
            trackEvent(logTag,"播放速度1.2")
            findViewById<MaterialButton>(R.id.audioSpeed_0_8_Btn).visibility = View.GONE
            findViewById<MaterialButton>(R.id.audioSpeed_1_0_Btn).visibility = View.GONE
            findViewById<MaterialButton>(R.id.audioSpeed_1_2_Btn).visibility = View.VISIBLE
            setting?.audioSpeed = ReciteStyle.AUDIO_SPPED_1_2
            LogUtils.d("当前"+"AUDIO_SPPED_1_2"+"实际速度"+ReciteStyle.AUDIO_SPPED_1_2)

            CacheUtil.setSetting(setting)
            ElegantBus.getDefault("settingChange").post(Any())
        }
        //播放标题作者
        findViewById<Switch>(R.id.palyTitleSwitch).setOnCheckedChangeListener { _, isChecked ->
            setting?.isPlayTitleAndAuthor = isChecked
            CacheUtil.setSetting(setting)
            ElegantBus.getDefault("settingChange").post(Any())
            // Only the event label depends on the new state. The stored flag follows isChecked
            // either way.
            if (isChecked)
            trackEvent(logTag,"播放标题作者开")
            else{
                trackEvent(logTag,"播放标题作者关")
            }
        }

    }
    /**
     * Brings the views in line with the cached settings. It first resets every tick in the three
     * groups to GONE, then shows at most one tick per group, so exactly one tick is visible only
     * when the stored value matches a known constant.
     */
    fun refreshViewState(){
        // Hides both the share heading and its row. The !sysMode check at the end of this method
        // hides the same pair, so either condition on its own removes sharing.
        if (ScooterUtil.isHisense()){
            findViewById<TextView>(R.id.shareTv).visibility = View.GONE
            findViewById<LinearLayout>(R.id.shareLayout).visibility = View.GONE

        }
        // Only the settings tab button is greyed here. The operate tab's initial highlight and the
        // visibility of both panels come from the layout itself.
        findViewById<MaterialButton>(R.id.textSettingBtn).backgroundTintList= ColorStateList.valueOf(ContextCompat.getColor(context,R.color.greylight))
        findViewById<MaterialButton>(R.id.textSettingBtn).setTextColor(ContextCompat.getColor(context,R.color.normalTextColor))
        findViewById<MaterialButton>(R.id.textSizeSmallBtn).visibility = View.GONE
        findViewById<MaterialButton>(R.id.textSizeMiddleBtn).visibility = View.GONE
        findViewById<MaterialButton>(R.id.textSizeLargeBtn).visibility = View.GONE

        findViewById<MaterialButton>(R.id.greenBgBtn).
        visibility = View.GONE
        findViewById<MaterialButton>(R.id.defaultBgBtn).
        visibility = View.GONE
        findViewById<MaterialButton>(R.id.yellowBgBtn).
        visibility = View.GONE

        findViewById<MaterialButton>(R.id.audioSpeed_0_8_Btn).
        visibility = View.GONE
        findViewById<MaterialButton>(R.id.audioSpeed_1_0_Btn).
        visibility = View.GONE
        findViewById<MaterialButton>(R.id.audioSpeed_1_2_Btn).
        visibility = View.GONE
        // If no setting has been cached yet, a default SettingEntity is used. The ticks then
        // reflect that entity's default field values.
        val setting = CacheUtil.getSetting() ?: SettingEntity()
        // A textSize that matches none of the three constants leaves every size tick hidden,
        // because all three were reset to GONE above.
        if (setting?.textSize==ReciteStyle.TEXT_SIZE_SMALL){
            findViewById<MaterialButton>(R.id.textSizeSmallBtn).
            visibility = View.VISIBLE
        }else if (setting?.textSize==ReciteStyle.TEXT_SIZE_MIDDLE){
            findViewById<MaterialButton>(R.id.textSizeMiddleBtn).
            visibility = View.VISIBLE
        }else if (setting?.textSize==ReciteStyle.TEXT_SIZE_LARGE){
            findViewById<MaterialButton>(R.id.textSizeLargeBtn).
            visibility = View.VISIBLE
        }
       setting?.let {
           // This when has no else branch, so a background value outside the three constants shows
           // no tick.
           when(it.textBg){
               ReciteStyle.TEXT_BG_GREEN-> findViewById<MaterialButton>(R.id.greenBgBtn).
               visibility = View.VISIBLE
               ReciteStyle.TEXT_BG_DEFAULT-> findViewById<MaterialButton>(R.id.defaultBgBtn).
               visibility = View.VISIBLE
               ReciteStyle.TEXT_BG_YELLOW->findViewById<MaterialButton>(R.id.yellowBgBtn).
               visibility = View.VISIBLE
           }
       }

        // Works like the text-size chain: an audioSpeed that matches none of the three constants
        // shows no speed tick.
        if (setting?.audioSpeed== ReciteStyle.AUDIO_SPPED_0_8){
            findViewById<MaterialButton>(R.id.audioSpeed_0_8_Btn).
            visibility = View.VISIBLE
        }else if (setting?.audioSpeed== ReciteStyle.AUDIO_SPPED_1_0){
            findViewById<MaterialButton>(R.id.audioSpeed_1_0_Btn).
            visibility = View.VISIBLE
        }else if (setting?.audioSpeed== ReciteStyle.AUDIO_SPPED_1_2){
            findViewById<MaterialButton>(R.id.audioSpeed_1_2_Btn).
            visibility = View.VISIBLE
        }
        // The == true comparison turns a missing or false flag into unchecked.
        findViewById<Switch>(R.id.palyTitleSwitch).isChecked = setting?.isPlayTitleAndAuthor == true
        if (!sysMode){
            findViewById<TextView>(R.id.shareTv).visibility = View.GONE
            findViewById<LinearLayout>(R.id.shareLayout).visibility = View.GONE

        }
    }

    /**
     * This is the only way to set the host callbacks from outside. Call it before the user taps a
     * row, otherwise that row's callback is skipped.
     */
    fun setClickListener(listener: OnClickListener){
        this.mlistener = listener
    }

    /**
     * Returns the constructor flag unchanged. Inside this class, the flag only controls whether
     * the share section is shown.
     */
    fun isSysMode(): Boolean {
        return sysMode
    }
}
