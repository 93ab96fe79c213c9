package com.cymezo.scooterrecite.ui.home.activity

import android.content.Intent
import android.os.Bundle
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseActivity
import com.cymezo.scooterrecite.uixx.home.activity.XiaoxueHomeActivityV2
import com.cymezo.scooterrecite.util.CacheUtil
import com.cymezo.scooterrecite.viewmodel.WelcomeViewModel

/** The launcher: initialises the app and, once it may continue, goes on to the home screen. */
class WelcomeActivity : BaseActivity<WelcomeViewModel>() {

    override fun layoutId() = R.layout.activity_welcome

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initData() {
        viewModel.initApp()
    }

    override fun createObserver() {
        viewModel.isIntSucces.observe(this) {
            if (it) {
                // Child mode (switch status 1) has its own home screen.
                if (CacheUtil.getSwitchStatus() == 1) {
                    startActivity(Intent(this, XiaoxueHomeActivityV2::class.java))
                } else {
                    MainActivity.actionStart(this)
                }
                finish()
            }
        }
    }
}
