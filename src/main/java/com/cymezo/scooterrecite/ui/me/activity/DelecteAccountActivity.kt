/*
 * Shows the account-deletion confirmation screen: a styled warning text, a confirmation checkbox
 * and a delete button. The checkbox controls both the button tint and what a button click does.
 * When checked, a click calls the view model's deleteAccout. When unchecked, a click only shakes
 * the checkbox. Any deleteAccountResponse emission then opens QuickLoginActivity and finishes this
 * screen.
 */
package com.cymezo.scooterrecite.ui.me.activity

import android.content.res.ColorStateList
import android.os.Bundle
import android.widget.CheckBox
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.SpanUtils
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.material.button.MaterialButton
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseActivity
import com.cymezo.scooterrecite.ui.me.viewmodel.SettingViewModel

class DelecteAccountActivity:BaseActivity<SettingViewModel>() {

    override fun layoutId() = R.layout.activity_delete_account_layout

    override fun initView(savedInstanceState: Bundle?) {
        // Both colors are resolved once here and captured by the checkbox and button listeners
        // below.
        val textRed = ContextCompat.getColor(this, R.color.textRedColor)
        val lineColor = ContextCompat.getColor(this, R.color.lineColor)

        // SpanUtils builds one spanned text in which each setBold or setForegroundColor applies
        // only to the segment appended just before it, so only the key phrases are bold or red.
        // appendLine puts the two numbered items on separate lines.
        SpanUtils.with(findViewById(R.id.infoTv))
            .append("1、账号中所有的").append("账号信息、身份信息、学习数据").setBold().append("等都将被").append("清空且无法恢复").setForegroundColor(textRed).append("。").appendLine()
            .append("2、账号中所有").append("已购的数字产品").setBold().append("都将").append("无法使用也无法恢复").setForegroundColor(textRed).append("，且历史交易记录也将被清空，你将无法再享受相关数字产品的售后服务。")
            .create()


        // The delete button is only tinted red while the confirmation box is checked
        findViewById<CheckBox>(R.id.checkeBox).setOnCheckedChangeListener{
                buttonView, isChecked ->
            if (isChecked) {
                findViewById<MaterialButton>(R.id.deleteBtn).setBackgroundTintList(ColorStateList.valueOf(textRed))
            } else {
                findViewById<MaterialButton>(R.id.deleteBtn).setBackgroundTintList(ColorStateList.valueOf(lineColor))

            }

        }
        findViewById<MaterialButton>(R.id.deleteBtn).setOnClickListener {
            // Deletion is requested only while the box is checked. Otherwise a 500 ms shake,
            // repeated once, draws attention to the unchecked box.
            if (findViewById<CheckBox>(R.id.checkeBox).isChecked){
                viewModel.deleteAccout()
            }else {
                YoYo.with(Techniques.Shake)
                    .duration(500)
                    .repeat(1)
                    .playOn(findViewById<CheckBox>(R.id.checkeBox))
            }
        }



    }

    override fun initData() {

    }

    override fun initListeners() {

    }

    override fun createObserver() {
        // Every emitted value is treated as a finished deletion, whatever its content, so the user
        // is sent to the login screen.
        viewModel.deleteAccountResponse.observe(this) {
               QuickLoginActivity.actionStart(this)
            finish()
        }

    }

}
