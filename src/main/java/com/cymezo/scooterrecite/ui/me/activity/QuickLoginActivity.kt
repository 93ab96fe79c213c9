/*
 * Runs a one-tap login by phone number through PhoneNumberAuthHelper, then hands the token it gets
 * to LoginViewModel. initView calls sdkInit, which builds the token listener, gets the helper,
 * styles the authorization page and asks for a token with a 5000 ms timeout. On success the token
 * goes to mViewModel.quickLogin, and the loginResult observer closes the page and picks the next
 * screen. Failures fall back to LoginActivity. mFromeWhere, read from the intent extra, decides
 * whether a home screen is opened after login, and agreeTipsImg is shared between the custom
 * layout delegate and the SDK click listener.
 */
package com.cymezo.scooterrecite.ui.me.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.cymezo.baselib.ext.startActivity
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseActivity
import com.cymezo.scooterrecite.ui.home.activity.MainActivity
import com.cymezo.scooterrecite.ui.home.activity.WelcomeActivity
import com.cymezo.scooterrecite.ui.me.viewmodel.LoginViewModel
import com.cymezo.scooterrecite.uixx.home.activity.XiaoxueHomeActivityV2
import com.cymezo.scooterrecite.util.CacheUtil
import com.cymezo.scooterrecite.util.guardAgainstHijack
import com.cymezo.scooterrecite.util.toast
import com.cymezo.scooterrecite.util.trackEvent
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate
import org.json.JSONObject

class QuickLoginActivity : BaseActivity<LoginViewModel>() {
    override fun layoutId(): Int {
        return R.layout.activity_ali_onekey_login_layout
    }

    /**
     * Holds TYPE_FROM_OTHERS unless the "fromwhere" extra overrides it, and only
     * TYPE_FROM_INTERCEPTOR changes what happens after a successful login.
     */
    var mFromeWhere = TYPE_FROM_OTHERS


    /**
     * The SDK setup is started from here, so the authorization page is requested as soon as the
     * activity's view is set up.
     */
    override fun initView(savedInstanceState: Bundle?) {
        sdkInit()
    }

    override fun initListeners() {

    }


    var mIsAgree: Boolean = false

    /**
     * Stays null until sdkInit runs, and every use goes through a safe call except the two inside
     * the token listener, which can only fire after it is set.
     */
    var mAuthHelper: PhoneNumberAuthHelper? = null
    override fun initParam() {
        // A missing extra leaves the default in place, and any other string is stored as given.
        intent.getStringExtra("fromwhere")?.let { mFromeWhere = it }
    }

    private val pageName = "一键登录页"
    var mTokenResultListener: TokenResultListener? = null

    /**
     * Set when the SDK inflates the custom layout, and shown or hidden by the UI click listener
     * depending on the agreement checkbox state.
     */
    var agreeTipsImg: ImageView? = null

    /**
     * Clears any earlier XML and view configs first, so calling this again does not stack custom
     * layouts on the authorization page.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    fun configAuthPage() {
        mAuthHelper?.removeAuthRegisterXmlConfig()
        mAuthHelper?.removeAuthRegisterViewConfig()
        // Android 8.0 (API level 26) gets SCREEN_ORIENTATION_BEHIND, and every other version is
        // locked to sensor portrait.
        val screen = if (Build.VERSION.SDK_INT == 26) {
            ActivityInfo.SCREEN_ORIENTATION_BEHIND
        } else {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }

        // Lays activity_quick_login over the SDK page, and the delegate wires its own back and
        // change-number controls.
        mAuthHelper?.addAuthRegisterXmlConfig(
            AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.activity_quick_login, object : AbstractPnsViewDelegate() {
                    override fun onViewCreated(view: View) {
                        val changePhoneTv: TextView? = view.findViewById(R.id.changePhoneTv)
                        val backLayout: FrameLayout? = view.findViewById(R.id.backLayout)
                        agreeTipsImg = view.findViewById(R.id.agreeTipsImg)
                        changePhoneTv?.setOnClickListener {
                            trackEvent(pageName, "更换手机号")
                            // Opens LoginActivity without passing mFromeWhere, so that screen gets
                            // its default source.
                            LoginActivity.actionStart(this@QuickLoginActivity)
                        }
                        backLayout?.setOnClickListener {
                            trackEvent(pageName, "返回")
                            // Closes the SDK page before finishing, so the overlay does not stay
                            // on screen after this activity ends.
                            mAuthHelper?.quitLoginPage()
                            finish()
                        }
                    }

                })
                .build()
        )
        // Offsets are in dp: the number field sits at 214, the privacy text at 312 and the login
        // button at 368, so they stack top to bottom.
        mAuthHelper?.setAuthUIConfig(
            AuthUIConfig.Builder()
                .setAppPrivacyOne(
                    "《用户协议》",
                    "file:////android_asset/agreement-scooter-recite/index.html"
                )
                .setAppPrivacyTwo(
                    "《隐私政策》",
                    "file:////android_asset/privacy-scooter-recite/index.html"
                )
                .setPrivacyState(false)
                .setProtocolGravity(Gravity.START)
                .setPrivacyOffsetY(312)
                .setAppPrivacyColor(Color.GRAY, ContextCompat.getColor(this, R.color.colorAccent)) // 隐私条款颜色
                .setNavHidden(true)
                .setLogoHidden(true)
                .setSloganHidden(true)
                .setSwitchAccHidden(true)
                .setPrivacyState(false)
                .setCheckboxHidden(false)   //选填 默认关闭
                .setLightColor(true)  //是否把状态栏设置成白色字体，默认黑色
                .setWebViewStatusBarColor(Color.WHITE)
                .setWebNavReturnImgDrawable(getDrawable(R.mipmap.back))  //修改协议详情网页导航栏中的返回按钮图标，默认使用系统样式
                .setWebNavTextSizeDp(17)  //修改协议详情网页导航栏中的标题文字的大小，默认18
                .setWebNavTextColor(ContextCompat.getColor(this, R.color.normalTextColor))   //修改协议详情网页导航栏中的标题文字的颜色，默认colorSchemeDefault
                .setWebNavColor(ContextCompat.getColor(this, R.color.white))    //修改协议详情网页导航栏的颜色，默认colorSchemeDefault
                .setStatusBarColor(0)
                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                .setNumberSizeDp(20)   //主界面显示的手机号的文字大小
                .setNumberColor(ContextCompat.getColor(this, R.color.normalTextColor))
                .setNumberLayoutGravity(Gravity.LEFT)
                .setNumFieldOffsetY(214)
                .setNumberFieldOffsetX(48)  //设置手机号码栏在屏幕的偏移位置,如果为正值则为右偏移多少dp,如果是负值则为左边多少dp,默认是居中显示
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setVendorPrivacyPrefix("《")   //设置运营商协议的前缀
                .setVendorPrivacySuffix("》")   //设置运营商协议的后缀
                .setLogBtnText("本机号码一键登录")
                .setCheckboxHidden(false)
                .setCheckedImgDrawable(getDrawable(R.mipmap.checkbox_checked))
                .setUncheckedImgDrawable(getDrawable(R.mipmap.checkbox_unchecked))
                .setLogBtnToastHidden(true)
                .setLogBtnOffsetY(368)   //登录按钮纵向偏移量
                .setLogBtnBackgroundDrawable(getDrawable(R.drawable.bg_corner_color_accent_24dp))
                .setScreenOrientation(screen)
                .setHiddenLoading(false)
                .create()

        )
        // The listener gets a JSON string, and its isChecked flag tells whether the agreement box
        // is ticked when the control was clicked.
        mAuthHelper?.setUIClickListener { code: String?, context: Context?, jsonObj: String -> //处理自定义view控件的点击事件
            Log.e("xxxxxx", "OnUIControlClick:code=$code, jsonObj=$jsonObj")
            // If jsonObj is not valid JSON, this constructor throws inside the callback, and
            // nothing here catches it.
            val jsonObject = JSONObject(jsonObj)
            val isChecked = jsonObject.optBoolean("isChecked")
            // Code 700002 comes with a login button press: with the box unticked, the tip image is
            // shown.
            if (code == "700002") {
                trackEvent(pageName, "本机号码一键登录")
                if (!isChecked) {
                    agreeTipsImg?.isVisible = true
                }
            }

            //CUCC_checkbox TYPE_CHECKBOX
            if (code == "700003") {      //事件说明取决于requestCode。
                if (!isChecked) {
                    agreeTipsImg?.isVisible = true
                } else {
                    agreeTipsImg?.isVisible = false
                }
            }
        }
    }


    /**
     * The timeout is in milliseconds, and the loading dialog shown here is dismissed in both token
     * callbacks.
     */
    fun getLoginToken(timeout: Int) {
        mAuthHelper?.getLoginToken(this@QuickLoginActivity, timeout)
        showLoading("正在唤起授权页")
    }

    /**
     * The listener must exist before getInstance receives it, and configAuthPage must run before
     * getLoginToken so the page opens with the custom layout.
     */
    fun sdkInit() {
        mTokenResultListener = object : TokenResultListener {
            override fun onTokenSuccess(s: String) {
                dismissLoading()
                try {
                    val tokenRet = TokenRet.fromJson(s)
                    // Code 600001 is only logged, with no login, so the listener stays attached
                    // for a later result.
                    if ("600001" == tokenRet.code) {
                        Log.i(
                            "TAG", "唤起授权页成功：" + s

                        )
                    }
                    // Only code 600000 carries a token that is sent to quickLogin.
                    if ("600000" == tokenRet.code) {
                        Log.i(
                            "TAG", "获取token成功"

                        )
                        mViewModel.quickLogin(tokenRet.token)
                        // Removing the listener after the token is handed off stops any further
                        // SDK callbacks from reaching this activity.
                        mAuthHelper!!.setAuthListener(null)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            // Every failure path ends with the listener removed, even when parsing the result
            // throws.
            override fun onTokenFailed(s: String) {
                LogUtils.d("获取token失败：$s")
                dismissLoading()
                try {
                    val tokenRet = TokenRet.fromJson(s)
                    // Code 700000 only closes this screen. Any other code, or a null result, also
                    // opens LoginActivity with the same source value.
                    if ("700000" == tokenRet?.code) {
                        finish()
                    } else {
                        finish()
                        LoginActivity.actionStart(this@QuickLoginActivity, mFromeWhere)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                mAuthHelper!!.setAuthListener(null)
            }
        }
        mAuthHelper =
            PhoneNumberAuthHelper.getInstance(this@QuickLoginActivity, mTokenResultListener)
        //是否打印SDK内部日志，建议设置为true  sdk默认不打印
        mAuthHelper?.getReporter()?.setLoggerEnable(true)
        //设置通讯密钥信息
        mAuthHelper?.setAuthSDKInfo("YOUR_AUTH_SDK_INFO")
        // Runs before the token request, and its outcome arrives through the same listener.
        mAuthHelper?.checkEnvAvailable()
        configAuthPage()
        this@QuickLoginActivity.getLoginToken(5000)

    }

    override fun initData() {
    }

    @SuppressLint("SetTextI18n")
    override fun createObserver() {
        // Each result closes the SDK page and this activity first. Success then routes onward, and
        // failure opens LoginActivity.
        mViewModel.loginResult.observe(this) {
            mAuthHelper?.quitLoginPage()
            finish()
            if (it.isSuccess()) {
                // Logins reached from any source other than the interceptor only finish here,
                // which returns the user to the screen below.
                if (mFromeWhere == TYPE_FROM_INTERCEPTOR) {
                    if (ActivityUtils.isActivityExistsInStack(WelcomeActivity::class.java)) {
                        ActivityUtils.finishActivity(WelcomeActivity::class.java)
                    }
                    // A null switch status counts as 0. For example, a status of 1 opens
                    // XiaoxueHomeActivityV2, while 0 or null opens MainActivity, and in both cases
                    // only if that activity is not already in the stack.
                    if ((CacheUtil.getSwitchStatus() ?: 0) == 1) {
                        if (!ActivityUtils.isActivityExistsInStack(XiaoxueHomeActivityV2::class.java)) {
                            startActivity<XiaoxueHomeActivityV2>()
                        }
                    } else {
                        if (!ActivityUtils.isActivityExistsInStack(MainActivity::class.java)) {
                            startActivity<MainActivity>()
                        }
                    }
                }
            } else {
                "一键登录失败切换到其他登录方式".toast()
                LoginActivity.actionStart(this@QuickLoginActivity, mFromeWhere)
            }
        }
    }

    override fun onStop() {
        // guardAgainstHijack is called before the superclass stop handling.
        guardAgainstHijack(this@QuickLoginActivity)
        super.onStop()
    }

    override fun onDestroy() {
        // Drops the reference to the view from the SDK layout, and closes the authorization page
        // if it is still open.
        agreeTipsImg = null
        mAuthHelper?.quitLoginPage()
        super.onDestroy()
    }
    companion object {
        const val TYPE_FROM_INTERCEPTOR = "interceptor"
        const val TYPE_FROM_OTHERS = "others"
        /**
         * Callers that pass no source get TYPE_FROM_OTHERS, so no home screen is opened after
         * login.
         */
        fun actionStart(context: Context, fromwhere: String = TYPE_FROM_OTHERS) {
            context.startActivity(Intent(context, QuickLoginActivity::class.java).apply {
                putExtra(
                    "fromwhere",
                    fromwhere
                )
            })
        }
    }
}
