/*
 * Shows the list of texts for one subject and lets the user open one to recite it. The "language"
 * extra picks Chinese (1) or English (2), and the "classType" extra picks the header text and
 * whether the version controls show. Each onResume asks ClassViewModel for the text list and the
 * version choices. createObserver sends every list result to onClassListState, which updates the
 * status view, count and version label, then either fills the matching adapter or hides the list
 * and sets up a retry. The version dialog and the catalogue popup read whatever the view model
 * last held.
 */
package com.cymezo.scooterrecite.ui.recite.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.button.MaterialButton
import com.cymezo.baselib.ext.throttleClick
import com.cymezo.baselib.state.ResultState
import com.cymezo.baselib.state.parseState
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseActivity
import com.cymezo.scooterrecite.model.bean.ClassTextListResponse
import com.cymezo.scooterrecite.model.bean.Version
import com.cymezo.scooterrecite.ui.home.adapter.EnglishClassAdapter
import com.cymezo.scooterrecite.ui.home.adapter.TeachingContentAdapter
import com.cymezo.scooterrecite.ui.home.dialog.ChooseVersionDialog
import com.cymezo.scooterrecite.ui.home.dialog.SearchItemsPopup
import com.cymezo.scooterrecite.ui.home.viewmodel.ClassViewModel
import com.cymezo.scooterrecite.ui.me.activity.QuickLoginActivity
import com.cymezo.scooterrecite.util.CacheUtil
import com.cymezo.scooterrecite.util.ScooterUtil
import com.cymezo.scooterrecite.util.footerView
import com.cymezo.scooterrecite.util.track
import com.cymezo.scooterrecite.util.trackEvent
import com.cymezo.scooterrecite.view.StatusView
import com.lxj.xpopup.XPopup

class TextListActivity : BaseActivity<ClassViewModel>() {


    /**
     * Page label passed to trackEvent. It is reset in initParam so it matches mLanguage.
     */
    var pageName = "语文页"
    // 1 语文，2 英语
    var mLanguage = 1
    //语文
    private val mChineseClassAdapter: TeachingContentAdapter by lazy {
        TeachingContentAdapter()
    }
    //英语
    private val mEnglishClassAdapter: EnglishClassAdapter by lazy {
        EnglishClassAdapter()
    }

    override fun layoutId(): Int = R.layout.activity_chinese_layout

    override fun initParam() {
        // A missing extra gives 1 (Chinese). Any value other than 1, for example 3, makes pageName
        // "英语页".
        mLanguage = intent.getIntExtra("language", 1)
        pageName = if (mLanguage == 1) "语文页" else "英语页"
    }

    @SuppressLint("SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        // The view model exists only from here on (after initParam), so the class type is set here.
        viewModel.currentClassType = intent.getIntExtra("classType", 0)

        BarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.transparent))
        BarUtils.setStatusBarLightMode(this, false)
        val gradeInfo = CacheUtil.getGradeInfo()
        val type = viewModel.currentClassType
        // Types 0 and 4 show the cached grade and volume and keep the version switch. Types 1 to 3
        // show a fixed title and hide both version views. Any other value leaves the layout's
        // defaults.
        when(type){
            0 -> {
                findViewById<TextView>(R.id.gradeInfoTv).text = "${gradeInfo?.subject?.name}${gradeInfo?.volume?.name} | 语文"
                findViewById<TextView>(R.id.changeVersionTv).visibility = View.VISIBLE
            }
            1 -> {
                findViewById<TextView>(R.id.gradeInfoTv).text = "高中必背古诗词"
                findViewById<TextView>(R.id.changeVersionTv).visibility = View.GONE
                findViewById<MaterialButton>(R.id.versionTv).visibility = View.GONE
            }
            2 -> {
                findViewById<TextView>(R.id.gradeInfoTv).text = "中学必背古诗词"
                findViewById<TextView>(R.id.changeVersionTv).visibility = View.GONE
                findViewById<MaterialButton>(R.id.versionTv).visibility = View.GONE
            }
            3 -> {
                findViewById<TextView>(R.id.gradeInfoTv).text = "小学必背古诗词"
                findViewById<TextView>(R.id.changeVersionTv).visibility = View.GONE
                findViewById<MaterialButton>(R.id.versionTv).visibility = View.GONE
            }
            4 -> {
                findViewById<TextView>(R.id.gradeInfoTv).text = "${gradeInfo?.subject?.name}${gradeInfo?.volume?.name} |  英文"
                findViewById<TextView>(R.id.changeVersionTv).visibility = View.VISIBLE
            }
        }

        findViewById<ImageView>(R.id.backImg).setOnClickListener {
            finishActivity(it)
        }
        // Only languages 1 and 2 attach an adapter. Any other value leaves the list with no
        // adapter.
        findViewById<RecyclerView>(R.id.recyclerview).apply {
            when (mLanguage) {
                1 -> {
                    adapter = mChineseClassAdapter
                }
                2 -> {
                    adapter = mEnglishClassAdapter
                }
            }
        }

        mChineseClassAdapter.setOnItemClickListener { adapter, view, position ->
            onChineseItemClick(adapter, view, position)
        }
        mEnglishClassAdapter.setOnItemClickListener { adapter, view, position ->
            onEnglishItemClick(adapter, view, position)
        }

        findViewById<TextView>(R.id.changeVersionTv).throttleClick {

            trackEvent(pageName, "切换教材")
            // Until getTextVersion has delivered a response, a click only records the tracking
            // event and opens nothing.
            viewModel.versionResponse.value?.let {
                val dialog = ChooseVersionDialog(this, mLanguage, it.versions).apply {
                    setSelectedListener {
                        // A selection reloads the list for the current language through
                        // onVersionSelected.
                        onVersionSelected(it)
                    }
                }
                XPopup.Builder(this).asCustom(dialog).show()
            }
        }

        findViewById<MaterialButton>(R.id.catalogueBtn).setOnClickListener {

            onCatalogueClick(it)
        }
    }


    override fun initData() {
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so the list also refreshes after coming back from a recite
        // screen or the login screen.
        when (mLanguage) {
            1 -> {
                viewModel.getChineseClassTextList()
            }
            2 -> {
                viewModel.getEnglishClassTextList()
            }
        }

        // Requires cached grade info with a subject name. If either is missing, the !! operator
        // throws a NullPointerException before the request is made.
        viewModel.getTextVersion(mLanguage , CacheUtil.getGradeInfo()?.subject?.name!!)
    }

    override fun initListeners() {
    }

    @SuppressLint("SetTextI18n")
    override fun createObserver() {
        viewModel.textListResponse.observe(this) {
            onClassListState(it)
        }
    }

    //列表请求回调
    private fun onClassListState(state: ResultState<ClassTextListResponse>) {
        val statusView = findViewById<StatusView>(R.id.statusView)
        // The status type is applied before parsing, so the status view reflects every state,
        // including loading and errors.
        statusView.setStatusType(state.statusType)

        val numsTv = findViewById<MaterialButton>(R.id.numsTv)
        // With 12 items the label reads "共12篇". The version label takes its text from the same
        // response.
        numsTv.text = "共${state.data?.data?.size}篇"

        val versionTv = findViewById<MaterialButton>(R.id.versionTv)
        versionTv.text = state.data?.version?.version_name

        // parseState picks one branch for the state: success renders the list, comeback resets the
        // view, and both error kinds show a retry. The refresh branch does nothing.
        state.parseState(
            success = {
                renderList(it)
            },
            isRefresh = {

            },
            comeback = { resetStatusView() },
            error = { showRetryState() },
            netError = {
                showRetryState()
            }
        )
    }

    private fun renderList(data: ClassTextListResponse) {
        findViewById<RecyclerView>(R.id.recyclerview).visibility = View.VISIBLE
        when (mLanguage) {
            1 -> {
                mChineseClassAdapter.run {
                    setList(data.data)
                    // Old footers are removed before one is added, so repeated successes on each
                    // resume leave exactly one footer instead of stacking them.
                    removeAllFooterView()
                    if (!hasFooterLayout()) {
                        addFooterView(footerView())
                    }
                }
            }

            2 -> {
                mEnglishClassAdapter.run {
                    setList(data.data)
                    removeAllFooterView()
                    if (!hasFooterLayout()) {
                        addFooterView(footerView())
                    }
                }
            }
        }
    }

    //隐藏列表
    private fun resetStatusView() {
        findViewById<RecyclerView>(R.id.recyclerview).visibility = View.INVISIBLE
        // An empty string clears the status button's text while the list stays hidden.
        findViewById<StatusView>(R.id.statusView).setStatusBtnText("")
    }

    //隐藏列表，设置重试点击
    private fun showRetryState() {
        findViewById<RecyclerView>(R.id.recyclerview).visibility = View.INVISIBLE
        // The listener is set again on each failure, and pressing it repeats only the list
        // request, not the version request.
        findViewById<StatusView>(R.id.statusView).setOnStatusBtnClickListener {
            reloadData()
        }
    }


    private fun reloadData() {
        // Any language other than 2 falls through to the Chinese request. onResume, by contrast,
        // issues a list request only for 1 or 2.
        when (mLanguage) {
            2 -> {
                viewModel.getEnglishClassTextList()
            }
            else -> {
                viewModel.getChineseClassTextList()
            }
        }
    }

    private fun finishActivity(view: View) {
        finish()
    }


    //语文列表，选择卡片
    private fun onChineseItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Users who need to log in are sent to the login screen. The list reloads on resume after
        // they return, and they must tap the item again.
        if (ScooterUtil.isNeedLogin()) {
            QuickLoginActivity.actionStart(this)
        } else {
            // The id comes from the adapter's current data at the tapped position. Mode 1 is
            // passed to the recite screen.
            val id = mChineseClassAdapter.data[position].id
            ReciteMainActivity.actionStart(this, id, 1)
        }

    }

    //英语列表
    private fun onEnglishItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Unlike the Chinese handler, the id is read before the login check. So the position
        // lookup happens even when the login screen opens instead.
        val id = mEnglishClassAdapter.data[position].id
        if (ScooterUtil.isNeedLogin()) {
            QuickLoginActivity.actionStart(this)
        } else {
            ReciteEnglishMainActivity.actionStart(this, id, 1)
        }
    }

    //目录点击
    private fun onCatalogueClick(view: View) {
        // This is null when no successful response is held yet. It is passed to the popup as it
        // is, together with mode 1 and the current language.
        val data = viewModel.textListResponse.value?.data?.data
        val content = SearchItemsPopup(this, data, 1, mLanguage)
        XPopup.Builder(this)
            .moveUpToKeyboard(false)
            .asCustom(content)
            .show()
        track("catalog")
    }

    //版本切换回调
    private fun onVersionSelected(version: Version?) {

        // Reloads using the same language branching as onResume. Other language values issue no
        // request.
        when (mLanguage) {
            1 -> {
                viewModel.getChineseClassTextList()
            }
            2 -> {
                viewModel.getEnglishClassTextList()
            }
        }
    }

    companion object {
        //activity跳转，根据language切换语文或英语
        fun actionStart(context: Context, language: Int, classType: Int = 0) {
            // Callers that omit classType get 0, which shows the grade header and the version
            // switch.
            Intent(context, TextListActivity::class.java).apply {
                putExtra("language", language)
                putExtra("classType", classType)
            }.let {
                context.startActivity(it)
            }
        }

    }
}
