/*
 * Lets the user enter a code and redeem it. A button click passes the trimmed input to the view
 * model's exchangeCode, and each cdKeyResponse emission opens ExChangeResultActivity with that
 * response.
 */
package com.cymezo.scooterrecite.ui.me.activity

import android.os.Bundle
import android.widget.EditText
import com.google.android.material.button.MaterialButton
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseActivity
import com.cymezo.scooterrecite.ui.me.viewmodel.ExchangeCodeViewModel

class ExChangeCodeActivity : BaseActivity<ExchangeCodeViewModel>() {

    override fun layoutId() = R.layout.activity_exchange_code_layout

    override fun initView(savedInstanceState: Bundle?) {

        findViewById<MaterialButton>(R.id.ExchangeBtn).setOnClickListener {
            val text = findViewById<EditText>(R.id.cdkeyEt).text.trim().toString()
            viewModel.exchangeCode(text)
        }
    }

    override fun initData() {

    }

    override fun initListeners() {

    }

    /**
     * Runs when the user comes back to this screen, for example from the result screen, so the
     * field is empty for a fresh attempt.
     */
    override fun onRestart() {
        super.onRestart()
        findViewById<EditText>(R.id.cdkeyEt).setText("")
    }

    override fun createObserver() {
        viewModel.cdKeyResponse.observe(this) {
            ExChangeResultActivity.actionStart(this, it)
        }

    }

}
