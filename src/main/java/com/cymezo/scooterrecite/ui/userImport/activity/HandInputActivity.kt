/*
 * Screen where the user types a title and content in Chinese or English and saves it as a user
 * chapter. The chosen language decides which InputFilter guards the content field and which recite
 * screen may open afterwards. The dirId extra is read at start and sent along with the chapter.
 * Both buttons go through startCreateUserChapter to the view model. When the view model posts
 * userChapterResponse, the screen closes and may start reciting depending on mImPortType.
 */
package com.cymezo.scooterrecite.ui.userImport.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseActivity
import com.cymezo.scooterrecite.model.bean.CreateUserChapterResponse
import com.cymezo.scooterrecite.ui.camera.viewmodel.ShootReciteViewmodel
import com.cymezo.scooterrecite.ui.recite.activity.ReciteEnglishMainActivity
import com.cymezo.scooterrecite.ui.recite.activity.ReciteMainActivity
import com.cymezo.scooterrecite.util.toast
import kotlinx.coroutines.launch
import java.util.regex.Pattern

class HandInputActivity : BaseActivity<ShootReciteViewmodel>() {

    /**
     * 0 means only import and 1 means import and then open a recite screen; onChapterCreated reads
     * this value once the chapter exists.
     */
    private var mImPortType = 0

    private var mLanguage = 1//1.中 2.英

    /**
     * Stays -1 when the launcher gives no dirId, and is passed unchanged to createUserChapter.
     */
    private var mDirId = -1

    /**
     * Replaces the whole filters array, so only the current language's filter is active; call it
     * again after every change to mLanguage.
     */
    private fun checkLanguage() {
        val chineseFilter = InputFilter { source , start , end , dest , dstart , dend ->
            filterChinese(
                source , start , end , dest , dstart , dend
            )
        }

        val englishFilter = InputFilter { source , start , end , dest , dstart , dend ->
            filterEnglish(
                source , start , end , dest , dstart , dend
            )
        }
        if (mLanguage == 1) {
            findViewById<EditText>(R.id.textEt).filters = arrayOf(chineseFilter)
        } else {
            findViewById<EditText>(R.id.textEt).filters = arrayOf(englishFilter)
        }
    }

    /**
     * In an InputFilter, returning null keeps the inserted text and returning "" drops it. The
     * whole inserted chunk must match, so a paste with one disallowed character is rejected
     * entirely. Typing "a" in Chinese mode fails the match and is dropped.
     */
    private fun filterChinese(
        source: CharSequence , start: Int , end: Int ,
        dest: Spanned? , dstart: Int , dend: Int
    ): CharSequence? {
        // The class allows digits, the CJK range, whitespace, punctuation and the listed symbols;
        // the "|" characters inside brackets are literal pipes, not alternation.
        return if (Pattern.compile("[0-9|\u4e00-\u9fa5|\\s\\p{P}\\n\\r=+\$￥<>^`~|]+")
                .matcher(source.toString())
                .matches()
        ) null else ""
    }

    private fun filterEnglish(
        source: CharSequence , start: Int , end: Int ,
        dest: Spanned? , dstart: Int , dend: Int
    ): CharSequence? {
        // Same rule as filterChinese, with ASCII letters in place of the CJK range.
        return if (Pattern.compile("[0-9|a-zA-Z|\\s\\p{P}\\n\\r=+\$￥<>^`~|]+")
                .matcher(source.toString())
                .matches()
        ) null else ""
    }


    /**
     * Styles the two language tabs from mLanguage; any value other than 1 is treated as English
     * and written back as 2.
     */
    private fun checkVisibility() {
        if (mLanguage == 1) {
            findViewById<TextView>(R.id.textViewChinese).setTextColor(Color.BLACK)
            findViewById<ImageView>(R.id.ivChinese).visibility = View.VISIBLE
            findViewById<TextView>(R.id.textViewEnglish).setTextColor(Color.parseColor("#99303133"))
            findViewById<ImageView>(R.id.ivEnglish).visibility = View.INVISIBLE
            mLanguage = 1
        } else {
            findViewById<TextView>(R.id.textViewChinese).setTextColor(Color.parseColor("#99303133"))
            findViewById<ImageView>(R.id.ivChinese).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.textViewEnglish).setTextColor(Color.BLACK)
            findViewById<ImageView>(R.id.ivEnglish).visibility = View.VISIBLE
            mLanguage = 2
        }
    }

    @SuppressLint("ResourceAsColor")
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<MaterialButton>(R.id.justImportBtn).setOnClickListener {
            onJustImportClick(it)
        }
        findViewById<MaterialButton>(R.id.importAndReciteBtn).setOnClickListener {
            onImportAndReciteClick(it)
        }

        // At startup mLanguage is still 1, so the Chinese tab is styled and the Chinese filter is
        // installed.
        checkVisibility()
        checkLanguage()

        findViewById<RelativeLayout>(R.id.rlChinese).setOnClickListener {
            onChineseSelected(it)
        }

        findViewById<RelativeLayout>(R.id.rlEnglish).setOnClickListener {
            onEnglishSelected(it)
        }
    }

    override fun initParam() {
        mDirId = intent.getIntExtra("dirId" , -1)
    }

    override fun createObserver() {
        mViewModel.contentList.observe(this) {
        }

        mViewModel.userChapterResponse.observe(this) {
            onChapterCreated(it)
        }
    }

    /**
     * The screen closes in both modes. With mImPortType 1, the recite screen for mLanguage opens
     * with the new chapter id.
     */
    private fun onChapterCreated(response: CreateUserChapterResponse) {
        finish()
        if (mImPortType != 0) {
            if (mLanguage == 1) {
                ReciteMainActivity.actionStart(
                    this,
                    response.id,
                    0
                )
            } else {
                ReciteEnglishMainActivity.actionStart(
                    this,
                    response.id,
                    0,
                    ""
                )
            }
        }
    }

    override fun layoutId(): Int = R.layout.activity_hand_input

    override fun initData() {

    }

    private fun onJustImportClick(view: View) {
        mImPortType = 0
        startCreateUserChapter()
    }

    /**
     * The type is set before the request so that the observer sees 1 when the response arrives.
     */
    private fun onImportAndReciteClick(view: View) {
        mImPortType = 1
        startCreateUserChapter()
        launch {

        }
    }

    /**
     * Both fields are cleared so text typed under the other language does not carry into the new
     * filter.
     */
    private fun onChineseSelected(view: View) {
        findViewById<EditText>(R.id.titleEt).setText(null)

        findViewById<EditText>(R.id.textEt).setText(null)

        findViewById<TextView>(R.id.textViewChinese).setTextColor(Color.BLACK)
        findViewById<ImageView>(R.id.ivChinese).visibility = View.VISIBLE

        mLanguage = 1
        checkLanguage()

        findViewById<TextView>(R.id.textViewEnglish).setTextColor(Color.parseColor("#99303133"))
        findViewById<ImageView>(R.id.ivEnglish).visibility = View.INVISIBLE
    }

    private fun onEnglishSelected(view: View) {
        findViewById<EditText>(R.id.titleEt).setText(null)

        findViewById<EditText>(R.id.textEt).setText(null)

        findViewById<TextView>(R.id.textViewEnglish).setTextColor(Color.BLACK)
        findViewById<ImageView>(R.id.ivEnglish).visibility = View.VISIBLE

        mLanguage = 2
        checkLanguage()

        findViewById<TextView>(R.id.textViewChinese).setTextColor(Color.parseColor("#99303133"))
        findViewById<ImageView>(R.id.ivChinese).visibility = View.INVISIBLE
    }

    companion object {
        /**
         * The default -1 matches the fallback in initParam.
         */
        fun actionStart(context: Context, dirId: Int = -1) {
            val intent = Intent(context, HandInputActivity::class.java).apply {
                putExtra("dirId", dirId)
            }
            context.startActivity(intent)
        }
    }

    /**
     * For example, content "HelloWorld" with no title produces the title "Hello", while content
     * "Hi" produces "Hi". The content is sent as a one-element list together with the language and
     * dirId.
     */
    private fun startCreateUserChapter() {
        val title = findViewById<EditText>(R.id.titleEt).text.toString()
        val content = findViewById<EditText>(R.id.textEt).text.toString()

        // Only truly empty content is rejected; content made only of whitespace still reaches the
        // request.
        if (content.isEmpty()) {
            toast("内容不可为空")
            return
        }

        var titleStr = title

        // Without a title, the first five characters of the content are used
        if (title.isEmpty() && content != null) {
            titleStr = if (content.length > 5) {
                content.substring(0, 5)
            } else {
                content
            }
        }

        val list = mutableListOf(content)
        mViewModel.createUserChapter(titleStr, list, mLanguage, mDirId)
        Log.d("HandInputActivity123",mLanguage.toString())
    }
}
