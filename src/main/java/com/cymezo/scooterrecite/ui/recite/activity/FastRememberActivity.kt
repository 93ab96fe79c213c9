package com.cymezo.scooterrecite.ui.recite.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.MutableLiveData
import com.angcyo.tablayout.DslTabLayout
import com.angcyo.tablayout.DslTabLayoutConfig
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.baselib.ext.clickWithTrigger
import com.cymezo.baselib.ext.request
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseActivity
import com.cymezo.scooterrecite.config.Config
import com.cymezo.scooterrecite.model.bean.EnglishClassDetailResponse
import com.cymezo.scooterrecite.network.HttpRequestManger
import com.cymezo.scooterrecite.ui.recite.dialog.FastHearTipsDialog
import com.cymezo.scooterrecite.ui.recite.dialog.FastReadTipsDialog
import com.cymezo.scooterrecite.ui.recite.dialog.StartFastRememberDialog
import com.cymezo.scooterrecite.ui.recite.viewmodel.ReciteCommonViewModel
import com.cymezo.scooterrecite.util.CacheUtil
import com.cymezo.scooterrecite.util.recordUtil.ExoPlayerHelper
import com.google.android.exoplayer2.Player
import com.google.gson.Gson
import com.lxj.xpopup.XPopup

/**
 * 滑板速记: listen to a text (its textbook audio, tab 0) or read it aloud sentence by sentence
 * (tab 1). Each round starts after a 3-second countdown; switching the tab during a round asks to
 * end it first.
 */
class FastRememberActivity : BaseActivity<FastRememberViewModel>() {

    private var id = 0
    private var isSys = 1
    private var language = 1

    //当前模式 0听 1读
    private var mode = 0

    private val reciteCommonViewmodel: ReciteCommonViewModel by viewModels()

    companion object {
        fun actionStart(context: Context, id: Int, isSys: Int, language: Int) {
            val intent = Intent(context, FastRememberActivity::class.java).apply {
                putExtra("id", id)
                putExtra("isSys", isSys)
                putExtra("language", language)
            }
            context.startActivity(intent)
        }
    }

    override fun layoutId(): Int = R.layout.activity_fast_remember_layout

    override fun initParam() {
        id = intent.getIntExtra("id", 0)
        isSys = intent.getIntExtra("isSys", 1)
        language = intent.getIntExtra("language", 1)
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<DslTabLayout>(R.id.tabLayout).configTabLayoutConfig {
            setSelector(object : DslTabLayoutConfig.ISelector {
                val listener = ModeTabSelectListener(this@FastRememberActivity)
                override fun onSelectorConfig(
                    tabLayout: DslTabLayout, config: DslTabLayoutConfig, from: Int, index: Int,
                    select: Boolean, reselect: Boolean, fromUser: Boolean
                ) {
                    if (!reselect) listener(from, listOf(index), reselect, fromUser)
                }
            })
        }
    }

    override fun initListeners() {
        findViewById<ImageView>(R.id.backBtn).clickWithTrigger { finish() }
        findViewById<TextView>(R.id.tipsTv).clickWithTrigger {
            XPopup.Builder(this)
                .asCustom(if (mode == 0) FastHearTipsDialog(this) else FastReadTipsDialog(this))
                .show()
        }
        findViewById<ImageView>(R.id.startHearImg).clickWithTrigger {
            if (viewModel.getStudyState() != 0) {
                // A second tap ends the running round.
                ExoPlayerHelper.stop()
                resetPlayState()
                viewModel.setStudyState(0)
            } else {
                XPopup.Builder(this).dismissOnTouchOutside(false).dismissOnBackPressed(false)
                    .asCustom(StartFastRememberDialog(this).apply {
                        setOnClick(object : StartFastRememberDialog.Listener {
                            override fun onStart() {
                                startStudy()
                            }
                        })
                    }).show()
            }
        }
    }

    override fun initData() {
        viewModel.loadText(id, isSys, language)
    }

    override fun createObserver() {
        viewModel.textLines.observe(this) { lines ->
            findViewById<TextView>(R.id.titleTv).text = viewModel.title
            playTexts = lines
            readTexts = lines.flatMap { line ->
                line.split(Regex("(?<=[${Config.sentenceSymbal.joinToString("")}])")).map { it.trim() }.filter { it.isNotEmpty() }
            }
            setTexts(if (mode == 0) getPlayTexts() else getReadTexts())
        }
        reciteCommonViewmodel.audioResponse.observe(this) {
            if (viewModel.getStudyState() == 1 && mode == 0) playAudio()
        }
    }

    private fun startStudy() {
        viewModel.setStudyState(1)
        findViewById<TextView>(R.id.stateTv).text = if (mode == 0) "正在听..." else "请大声朗读下面的句子"
        if (mode == 0) {
            if (reciteCommonViewmodel.audioResponse.value == null) {
                if (isSys == 1) reciteCommonViewmodel.getTextAudio(language, id)
                else reciteCommonViewmodel.getTextAudioForImport(id.toString(), getPlayTexts().size)
            } else {
                playAudio()
            }
        }
    }

    private fun playAudio() {
        val urls = reciteCommonViewmodel.audioResponse.value?.audio_arr
        if (urls.isNullOrEmpty()) {
            reciteCommonViewmodel.audioResponse.value?.msg?.let { toastMessage(it) }
            resetPlayState()
            viewModel.setStudyState(0)
            return
        }
        val speed = CacheUtil.getSetting()?.audioSpeed ?: 1.0f
        ExoPlayerHelper.start(this, urls, {
            if (it == Player.STATE_ENDED) {
                resetPlayState()
                viewModel.setStudyState(0)
            }
        }, speed = speed)
    }

    private fun toastMessage(msg: String) = com.blankj.utilcode.util.ToastUtils.showShort(msg)

    private var playTexts: List<String> = emptyList()
    private var readTexts: List<String> = emptyList()

    /** The text to listen to: one line per paragraph. */
    fun getPlayTexts(): List<String> = playTexts

    /** The text to read aloud: one line per sentence. */
    fun getReadTexts(): List<String> = readTexts

    fun setTexts(texts: List<String>) {
        mode = if (texts === readTexts) 1 else 0
        findViewById<TextView>(R.id.textTv).text = texts.joinToString("\n\n")
    }

    /** Back to the idle look of the current mode. */
    fun resetPlayState() {
        findViewById<TextView>(R.id.stateTv).text = if (mode == 0) "点击开始听课文" else "点击开始朗读"
    }

    override fun onDestroy() {
        ExoPlayerHelper.stop()
        super.onDestroy()
    }
}

/**
 * The text of a fast-memorise round and whether a round is running (study state 1) or not (0).
 */
class FastRememberViewModel : BaseViewModel() {

    private var studyState = 0
    var title: String? = null
    val textLines = MutableLiveData<List<String>>()

    fun getStudyState(): Int = studyState

    fun setStudyState(state: Int) {
        studyState = state
    }

    fun loadText(id: Int, isSys: Int, language: Int) {
        if (language == 2) {
            request({
                if (isSys == 1) HttpRequestManger.apiService.getEnglishClass(id)
                else HttpRequestManger.apiService.getUserChapterForEn(id)
            }, {
                if (it.isSuccess()) {
                    title = it.data.title ?: it.data.subtitle
                    textLines.value = englishLines(it)
                } else showToast(it.msg)
            }, { showToast("获取文章内容失败！") }, true)
        } else {
            request({
                if (isSys == 1) HttpRequestManger.apiService.getClassText(id)
                else HttpRequestManger.apiService.getUserChapter(id)
            }, {
                if (it.isSuccess()) {
                    title = it.data?.title
                    textLines.value = it.data?.details.orEmpty().map { pieces -> pieces.joinToString("") }
                } else showToast(it.msg)
            }, { showToast("获取文章内容失败！") }, true)
        }
    }

    // A dialogue line reads "role: text"; a paragraph is its pieces joined.
    private fun englishLines(response: EnglishClassDetailResponse): List<String> {
        val json = Gson().toJson(response.data.details)
        return if (response.data.tag == 1) {
            Gson().fromJson<List<com.cymezo.scooterrecite.model.bean.Detail>>(json, DetailListTypeToken().type)
                .map { it.role + ": " + it.content.joinToString("") }
        } else {
            Gson().fromJson<List<List<String>>>(json, StringListListTypeToken().type).map { it.joinToString("") }
        }
    }
}
