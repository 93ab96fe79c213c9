/*
 * Displays the outcome of a code exchange from a CdKeyResponse passed in the launching intent
 * under the key "cdKeyResponse". initParam reads the extra into mCdKeyResponse, and showData,
 * called from initView, reads that field. showData fills the title, result text, reason text,
 * image and button for either success or failure. On success the button goes back to MainActivity.
 * On failure it finishes this screen, returning to the one below it.
 */
package com.cymezo.scooterrecite.ui.me.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseActivity
import com.cymezo.scooterrecite.model.bean.CdKeyResponse
import com.cymezo.scooterrecite.ui.home.activity.MainActivity
import com.cymezo.scooterrecite.ui.me.viewmodel.ExchangeCodeViewModel
import com.cymezo.scooterrecite.view.TitleView

class ExChangeResultActivity : BaseActivity<ExchangeCodeViewModel>() {
    /**
     * Stays null when the extra is missing. showData then takes the failure branch and shows a
     * null reason.
     */
    var mCdKeyResponse: CdKeyResponse? = null

    override fun layoutId() = R.layout.activity_exchange_code_reesult_layout

    override fun initParam() {
        val serializableExtra = intent.getSerializableExtra("cdKeyResponse")
        if (serializableExtra != null) {
            mCdKeyResponse = serializableExtra as CdKeyResponse
        }

    }
    private fun showData() {
        when {
            // Comparing with true sends a null response or a null or false isSuccess to the
            // failure branch.
            mCdKeyResponse?.isSuccess == true -> {
                findViewById<TitleView>(R.id.titleView).setTitleText("兑换成功")
                findViewById<TextView>(R.id.resultTv).text = "兑换成功"
                findViewById<TextView>(R.id.reasonTv).text = mCdKeyResponse?.reward
                findViewById<MaterialButton>(R.id.resultBtn).text = "去背诵"
                findViewById<MaterialButton>(R.id.resultBtn).setOnClickListener {
                    // The false flag finishes every activity above MainActivity but keeps
                    // MainActivity itself open.
                    com.blankj.utilcode.util.ActivityUtils.finishToActivity(MainActivity::class.java, false)
                }
                findViewById<ImageView>(R.id.resultImg).setImageResource(R.mipmap.exchange_success)
            }
            else -> {
                findViewById<TitleView>(R.id.titleView).setTitleText("兑换失败")
                findViewById<TextView>(R.id.resultTv).text = "兑换失败"
                // On failure the response's msg is shown as the reason, while on success its
                // reward is shown instead.
                findViewById<TextView>(R.id.reasonTv).text = mCdKeyResponse?.msg
                findViewById<MaterialButton>(R.id.resultBtn).text = "重新兑换"
                findViewById<MaterialButton>(R.id.resultBtn).setOnClickListener {
                    finish()
                }
                findViewById<ImageView>(R.id.resultImg).setImageResource(R.mipmap.exchange_fail)


            }
        }


        }

    override fun initView(savedInstanceState: Bundle?) {
      showData()
    }

    override fun initData() {

    }

    override fun initListeners() {

    }



    override fun createObserver() {

    }
        companion object {
            /**
             * The extra key here must match the one read in initParam, or the result screen always
             * shows failure.
             */
            fun actionStart(context:Context,cdKeyResponse:CdKeyResponse){
                val intent = Intent(context, ExChangeResultActivity::class.java)
                intent.putExtra("cdKeyResponse",cdKeyResponse)
                context.startActivity(intent)
            }



    }
}
