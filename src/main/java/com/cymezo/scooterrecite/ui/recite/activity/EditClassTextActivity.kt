/*
 * Lets the user edit one chapter's title and text. The chapter id comes from the launching intent,
 * and the view model is asked to load that chapter. When the observed chapter arrives, it fills
 * both fields. On confirm, the edited title and text go back to the view model under the same id.
 */
package com.cymezo.scooterrecite.ui.recite.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseActivity
import com.cymezo.scooterrecite.model.bean.ClassTextBean
import com.cymezo.scooterrecite.ui.recite.viewmodel.EditClassViewmodel
import kotlinx.android.synthetic.main.activity_edit_class_text.*

class EditClassTextActivity : BaseActivity<EditClassViewmodel>() {
    private var mId: Int = 0

    companion object {
        /**
         * The id travels under the "id" extra, which initParam reads back. If the extra is
         * missing, 0 is used.
         */
        fun actionStart(context: Context, id: Int) {
            val intent = Intent(context, EditClassTextActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    private fun joinParagraphs(content: List<List<String>>): List<String> =
        content.map { paragraph ->
            paragraph.joinToString("") { it }
        }

    @SuppressLint("SetTextI18n")
    private fun showClassText(classTextBean: ClassTextBean) {
        // Null or empty details leave the text field untouched. Each paragraph's pieces are
        // concatenated and followed by a newline, so [["a","b"],["c"]] becomes "ab\nc\n".
        classTextBean.details?.takeIf { it.isNotEmpty() }?.let { paragraphs ->
            var text = ""
            paragraphs.forEach { paragraph ->
                paragraph.forEach {
                    text += it
                }
                text += "\n"
            }
            textEt.setText(text)
        }

        titleEt.setText(classTextBean.title)

    }

    override fun initData() {
        mViewModel.getUserChapter(mId)
    }

    override fun initParam() {
        mId = intent.getIntExtra("id", 0)
    }

    override fun initView(savedInstanceState: Bundle?) {
        confirmEditBtn.setOnClickListener {
            val title = titleEt.text.toString()
            // The whole text, newlines included, is sent as one list element rather than split
            // back into paragraphs.
            val content = ArrayList<String>().also {
                it.add(textEt.text.toString())
            }
            mViewModel.UpdateUserChapter(mId, title, content)
        }
    }

    override fun layoutId(): Int = R.layout.activity_edit_class_text

    override fun createObserver() {
        // Every emission refills both fields and overwrites any unsaved edits.
        mViewModel.userChapter.observe(this) {
            showClassText(it)
        }
    }
}
