package com.cymezo.scooterrecite.ui.me.activity

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseActivity
import com.cymezo.scooterrecite.ui.me.viewmodel.UpdateUserInfoViewModel
import com.cymezo.scooterrecite.util.CacheUtil
import com.cymezo.scooterrecite.util.toast

/** Edit the nickname; the saved user comes back from the server and the screen closes. */
class UpdateUserInfoActivity : BaseActivity<UpdateUserInfoViewModel>() {

    private val nicknameEt by lazy { findViewById<EditText>(R.id.nicknameEt) }

    override fun layoutId(): Int = R.layout.activity_update_user_info_layout

    override fun initView(savedInstanceState: Bundle?) {
        nicknameEt.setText(CacheUtil.getUserInfo()?.nickname)
        findViewById<Button>(R.id.backBtn).setOnClickListener { finish() }
        findViewById<Button>(R.id.saveBtn).setOnClickListener {
            val nickname = nicknameEt.text.toString().trim()
            if (nickname.isEmpty()) {
                "昵称不能为空".toast()
            } else {
                mViewModel.updateUserInfo(nickname)
            }
        }
    }

    override fun initData() {
    }

    override fun createObserver() {
        // The refetched user follows a successful update.
        mViewModel.getUserInfo().observe(this) { finish() }
    }
}
