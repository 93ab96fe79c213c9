package com.cymezo.scooterrecite.ui.contribution.activity

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Spinner
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseActivity
import com.cymezo.scooterrecite.model.bean.ChapterTagsResponse
import com.cymezo.scooterrecite.ui.contribution.viewmodel.ContributeViewModel
import com.cymezo.scooterrecite.util.toast

/**
 * The contribution form: kind of content (textbook / extracurricular / own), language, a tag from
 * the server's list, title, dynasty, author and the text; it is sent for review.
 */
class ContributionMainActivity : BaseActivity<ContributeViewModel>() {

    private var tags: List<ChapterTagsResponse.Tag> = emptyList()

    override fun layoutId(): Int = R.layout.activity_contribution_main_layout

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<Button>(R.id.backBtn).setOnClickListener { finish() }
        findViewById<Button>(R.id.commitBtn).setOnClickListener { commit() }
    }

    override fun initData() {
        mViewModel.getChapterTags()
    }

    override fun createObserver() {
        mViewModel.chapterTagsResponse.observe(this) {
            tags = it.tags.orEmpty()
            findViewById<Spinner>(R.id.tagSpinner).adapter =
                ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, tags.map { tag -> tag.name.orEmpty() })
        }
        mViewModel.commitContributeResponse.observe(this) {
            "投稿成功，审核通过后会展示在应用中".toast()
            finish()
        }
    }

    private fun commit() {
        val title = findViewById<EditText>(R.id.titleEt).text.toString().trim()
        val content = findViewById<EditText>(R.id.contentEt).text.toString().trim()
        if (title.isEmpty()) {
            "请填写标题".toast()
            return
        }
        if (content.isEmpty()) {
            "请填写内容".toast()
            return
        }
        val contentType = when (findViewById<RadioGroup>(R.id.contentTypeGroup).checkedRadioButtonId) {
            R.id.typeRecommendRb -> 2
            R.id.typeImportRb -> 3
            else -> 1
        }
        val language = if (findViewById<RadioGroup>(R.id.languageGroup).checkedRadioButtonId == R.id.englishRb) 2 else 1
        val tag = tags.getOrNull(findViewById<Spinner>(R.id.tagSpinner).selectedItemPosition)?.id ?: 0
        mViewModel.commitContribute(
            contentType, language, tag, title,
            findViewById<EditText>(R.id.dynastyEt).text.toString().trim(),
            findViewById<EditText>(R.id.authorEt).text.toString().trim(),
            content
        )
    }
}
