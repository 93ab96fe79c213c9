/*
 * Shows a screen that invites users to contribute content, styled with a transparent status bar
 * and a formatted text of three paragraphs. Its confirm button opens ContributionMainActivity. The
 * view model type is the bare BaseViewModel, so the screen neither loads nor observes any data.
 */
package com.cymezo.scooterrecite.ui.contribution.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SpanUtils
import com.google.android.material.button.MaterialButton
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseActivity

class ContributionDescribeActivity : BaseActivity<BaseViewModel>() {

    override fun layoutId(): Int {
        return R.layout.activity_contribution_layout
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The transparent colour lets the layout draw behind the status bar. Passing false turns
        // light mode off, so the status bar icons stay light rather than dark.
        BarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.transparent))
        BarUtils.setStatusBarLightMode(this, false)

        val describeTv = findViewById<TextView>(R.id.describeTv)
        // SpanUtils applies the styled text to describeTv only when create() runs. setBold()
        // affects only the segment appended just before it, and each pair of appendLine calls
        // leaves a blank line between paragraphs.
        SpanUtils.with(describeTv)
            .append("　　大家在背诵的过程中，经常会反馈一些想背的内容给到我们，小滑板每天都在整理收集这些内容，面对大量的内容需求涌入，为了快速扩充内容生态，现在诚邀大家一起来构建滑板车背诵的内容生态！")
            .appendLine().appendLine()
            .append("　　无论是")
            .append("教材内容、课外推荐内容").setBold().append("还是")
            .append("自行导入的内容")
            .append("都可以投稿上传，通过审核之后你的内容就会展示在应用中，有需要的用户都可以一起背诵！")
            .appendLine().appendLine()
            .append("　　为了营造充实健康的背诵大家庭，欢迎大家踊跃投稿，相信在我们的共同努力下，都可以在这里找到自己志同道合的背诵er！")
            .create()
        findViewById<MaterialButton>(R.id.okBtn).setOnClickListener { openContributionMain() }
    }

    /**
     * These overrides stay empty because this screen has no data to load, no extra listeners and
     * nothing to observe.
     */
    override fun initData() {

    }

    override fun initListeners() {
    }

    override fun createObserver() {
    }

    /**
     *  启动投稿主界面
     */
    private fun openContributionMain() {
        // No extra data is passed to the main screen.
        startActivity(Intent(this, ContributionMainActivity::class.java))
    }
}
