package com.cymezo.scooterrecite.ui.me.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import cody.bus.ElegantBus
import cody.bus.ObserverWrapper
import com.blankj.utilcode.util.ActivityUtils
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseActivity
import com.cymezo.scooterrecite.ui.common.activity.WebPageActivity
import com.cymezo.scooterrecite.ui.home.activity.MainActivity
import com.cymezo.scooterrecite.ui.home.activity.WelcomeActivity
import com.cymezo.scooterrecite.ui.me.viewmodel.LoginViewModel
import com.cymezo.scooterrecite.uixx.home.activity.XiaoxueHomeActivityV2
import com.cymezo.scooterrecite.util.CacheUtil
import com.cymezo.scooterrecite.util.toast
import kotlinx.coroutines.launch

/**
 * Login with an SMS code: the mobile number, the captcha page (VerifyActivity, whose result comes
 * back on the "verification" channel) before the code is sent, then the code. After a login the
 * screen closes, so the app is back where it was; from the interceptor the home screen is restored.
 */
class LoginActivity : BaseActivity<LoginViewModel>() {

    private var mFromeWhere = QuickLoginActivity.TYPE_FROM_OTHERS
    private var timer: CountDownTimer? = null

    private val phoneEt by lazy { findViewById<EditText>(R.id.phoneEt) }
    private val codeEt by lazy { findViewById<EditText>(R.id.codeEt) }
    private val getCodeBtn by lazy { findViewById<Button>(R.id.getCodeBtn) }
    private val agreeCb by lazy { findViewById<CheckBox>(R.id.agreeCb) }

    override fun layoutId(): Int = R.layout.activity_login_layout

    override fun initParam() {
        intent.getStringExtra("fromwhere")?.let { mFromeWhere = it }
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.backBtn).setOnClickListener { finish() }
        findViewById<TextView>(R.id.agreementTv).setOnClickListener {
            WebPageActivity.actionStart(this, "file:////android_asset/agreement-scooter-recite/index.html")
        }
        findViewById<TextView>(R.id.privacyTv).setOnClickListener {
            WebPageActivity.actionStart(this, "file:////android_asset/privacy-scooter-recite/index.html")
        }
        getCodeBtn.setOnClickListener {
            if (!isMobile(phoneEt.text.toString())) {
                "请输入正确的手机号".toast()
                return@setOnClickListener
            }
            // The captcha page answers on the "verification" channel; the code is sent from there.
            startActivity(Intent(this, VerifyActivity::class.java))
        }
        findViewById<Button>(R.id.loginBtn).setOnClickListener {
            val mobile = phoneEt.text.toString()
            val code = codeEt.text.toString()
            when {
                !isMobile(mobile) -> "请输入正确的手机号".toast()
                code.isBlank() -> "请输入验证码".toast()
                !agreeCb.isChecked -> "请先阅读并同意用户协议和隐私政策".toast()
                else -> mViewModel.loginByMobile(mobile, code)
            }
        }
    }

    override fun createObserver() {
        ElegantBus.getDefault("verification", String::class.java).observe(this, object : ObserverWrapper<String>() {
            override fun onChanged(value: String?) {
                if (!value.isNullOrEmpty()) sendSms(value)
            }
        })
        mViewModel.loginResult.observe(this) {
            if (it.isSuccess) {
                "登录成功".toast()
                if (mFromeWhere == QuickLoginActivity.TYPE_FROM_INTERCEPTOR) {
                    if (ActivityUtils.isActivityExistsInStack(WelcomeActivity::class.java)) {
                        ActivityUtils.finishActivity(WelcomeActivity::class.java)
                    }
                    val home = if ((CacheUtil.getSwitchStatus() ?: 0) == 1) XiaoxueHomeActivityV2::class.java else MainActivity::class.java
                    if (!ActivityUtils.isActivityExistsInStack(home)) startActivity(Intent(this, home))
                }
                finish()
            }
        }
    }

    override fun initData() {
    }

    private fun sendSms(verification: String) {
        val mobile = phoneEt.text.toString()
        launch {
            try {
                val response = mViewModel.sendSms(mobile, verification)
                if (response.isSuccess) {
                    "验证码已发送".toast()
                    startCountDown()
                } else {
                    (response.msg ?: "验证码发送失败").toast()
                }
            } catch (e: Exception) {
                "验证码发送失败，请稍后再试！".toast()
            }
        }
    }

    private fun startCountDown() {
        getCodeBtn.isEnabled = false
        timer = object : CountDownTimer(60_000, 1_000) {
            override fun onTick(millisUntilFinished: Long) {
                getCodeBtn.text = "${millisUntilFinished / 1000}s后重发"
            }

            override fun onFinish() {
                getCodeBtn.isEnabled = true
                getCodeBtn.text = "获取验证码"
            }
        }.start()
    }

    private fun isMobile(mobile: String) = Regex("1\\d{10}").matches(mobile)

    override fun onDestroy() {
        timer?.cancel()
        super.onDestroy()
    }

    companion object {
        fun actionStart(context: Context, fromwhere: String = QuickLoginActivity.TYPE_FROM_OTHERS) {
            context.startActivity(Intent(context, LoginActivity::class.java).putExtra("fromwhere", fromwhere))
        }
    }
}
