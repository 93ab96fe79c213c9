package com.cymezo.scooterrecite.ui.me.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import cody.bus.ElegantBus
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseActivity
import com.cymezo.scooterrecite.ui.common.activity.WebPageActivity
import com.cymezo.scooterrecite.ui.me.viewmodel.SettingViewModel
import com.cymezo.scooterrecite.util.CacheUtil
import com.cymezo.scooterrecite.util.ScooterUtil
import com.cymezo.scooterrecite.util.toast

/**
 * Settings: the agreements, the app version, and for a logged-in user log out and delete account
 * (DelecteAccountActivity).
 */
class SettingActivity : BaseActivity<SettingViewModel>() {

    override fun layoutId(): Int = R.layout.activity_setting_layout

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<Button>(R.id.backBtn).setOnClickListener { finish() }
        findViewById<TextView>(R.id.versionTv).text = "当前版本 " + (packageManager.getPackageInfo(packageName, 0).versionName ?: "")
        findViewById<TextView>(R.id.userAgreementTv).setOnClickListener {
            WebPageActivity.actionStart(this, "file:////android_asset/agreement-scooter-recite/index.html")
        }
        findViewById<TextView>(R.id.privacyTv).setOnClickListener {
            WebPageActivity.actionStart(this, "file:////android_asset/privacy-scooter-recite/index.html")
        }
        findViewById<TextView>(R.id.deleteAccountTv).setOnClickListener {
            startActivity(Intent(this, DelecteAccountActivity::class.java))
        }
        findViewById<Button>(R.id.logoutBtn).setOnClickListener { logout() }
    }

    override fun onResume() {
        super.onResume()
        val loggedIn = !ScooterUtil.isNeedLogin()
        findViewById<Button>(R.id.logoutBtn).visibility = if (loggedIn) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.deleteAccountTv).visibility = if (loggedIn) View.VISIBLE else View.GONE
    }

    override fun initData() {
    }

    override fun createObserver() {
    }

    /** Clears the session like a relogin does and tells the other screens. */
    private fun logout() {
        CacheUtil.resetDataWhenRelogin()
        ElegantBus.getDefault("changeLoginStatus").post(false)
        "已退出登录".toast()
        finish()
    }
}
