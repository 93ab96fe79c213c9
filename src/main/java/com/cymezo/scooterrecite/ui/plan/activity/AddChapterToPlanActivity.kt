/*
 * Android screen that adds texts to the plan whose id arrives in the start intent. On open it asks
 * the plan view model for recent records and lists them. A keyboard search sends the query to a
 * separate search view model, and the paged results replace the records list on screen. Tapping an
 * item in either list passes that item's id, is_sys and language, with the plan id, to addChapter,
 * and each add response shows a toast. mPage is shared by search, refresh and load-more: it resets
 * to 1 for a new query and rises by one per load-more, and showSearchResult reads it to choose
 * between replacing and appending.
 */
package com.cymezo.scooterrecite.ui.plan.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.KeyboardUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cymezo.baselib.ext.showToast
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.ui.plan.adapter.AddChapterSearchAdapter
import com.cymezo.scooterrecite.ui.plan.adapter.LastRecordAdapter
import com.cymezo.scooterrecite.base.BaseActivity
import com.cymezo.scooterrecite.model.bean.BaseResponse
import com.cymezo.scooterrecite.model.bean.RecordListResponse
import com.cymezo.scooterrecite.model.bean.SearchResponse
import com.cymezo.scooterrecite.ui.home.dialog.CustomerDialog
import com.cymezo.scooterrecite.ui.home.viewmodel.SearchTextViewModel
import com.cymezo.scooterrecite.ui.plan.viewmodel.PlanViewmodel
import com.cymezo.scooterrecite.util.trackEvent
import com.lxj.xpopup.XPopup
import com.scwang.smart.refresh.layout.api.RefreshLayout
import kotlinx.android.synthetic.main.activity_add_chapter_to_plan_layout.*

class AddChapterToPlanActivity : BaseActivity<PlanViewmodel>() {

    companion object {
        /**
         * Stores the plan id under the "planId" extra, the same key initParam reads back.
         */
        fun actionStart(context: Context, planId: Int) {
            context.startActivity(Intent(context, AddChapterToPlanActivity::class.java).apply {
                putExtra("planId", planId)
            })
        }
    }

    // Label sent with every trackEvent call made from this screen.
    private var pageName = "添加内容到计划"

    override fun initData() {
        mViewModel.getLastRecord()
    }

    override fun initParam() {
        super.initParam()
        // -1 is the fallback when the extra is absent, and that value is then sent unchanged with
        // every add request.
        mPlanId = intent.getIntExtra("planId", -1)
    }

    override fun initView(savedInstanceState: Bundle?) {
        backBtn.setOnClickListener {
            onBackClicked(it)
        }
        finishTv.setOnClickListener {
            onFinishClicked(it)
        }
        recyclerView.adapter = mAdapter
        mAdapter.setOnItemClickListener { adapter, view, position ->
            onSearchItemClick(adapter, view, position)
        }
        lastRecordRecyclerView.adapter = mLastRecordAdapter
        mLastRecordAdapter.setOnItemClickListener { adapter, view, position ->
            onLastRecordItemClick(adapter, view, position)
        }
        searchEditText.requestFocus()
        searchEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search action runs a query. Empty text shows a toast and returns before
                // the keyboard is hidden, while other actions fall through to hiding it. Returning
                // false in every case leaves the editor's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    trackEvent(pageName, "搜索")
                    if (searchEditText.text.toString().isEmpty()) {
                        showToast("请输入你要搜索的内容")
                        return false
                    } else {
                        // A new query always restarts at page 1, so showSearchResult replaces the
                        // old results instead of appending to them.
                        mPage = 1
                        mSearchViewmodel.getSearchClassTextList(searchEditText.text.toString(), mPage)
                    }
                }
                KeyboardUtils.hideSoftInput(searchEditText)
                return false
            }
        })
        searchEditText.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // Switches the icon and box background between the focused and unfocused looks.
                if (hasFocus) {
                    imageView.setBackgroundResource(R.mipmap.search_focus_icon)
                    rl.setBackgroundResource(R.drawable.bg_corner_stroke_4dp)
                } else {
                    imageView.setBackgroundResource(R.mipmap.search_bar_icon)
                    rl.setBackgroundResource(R.drawable.bg_corner_light_grey_4dp)
                }
            }
        })
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {
                checkClearImgVisibility()
                // Clearing the text by typing brings the recent-records panel back. Non-empty text
                // leaves both panels as they are until a search result arrives.
                if (s != null && s.isEmpty()) {
                    lastRecordLayout.visibility = View.VISIBLE
                    searchLayout.visibility = View.GONE
                }
            }
        })
        clearImg.setOnClickListener {
            onClearClick(it)
        }
        // Pull-to-refresh reruns the current text from page 1. Load-more asks for the next page.
        refreshLayout.setOnRefreshListener {
            onRefresh(it)
        }
        refreshLayout.setOnLoadMoreListener {
            onLoadMore(it)
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_add_chapter_to_plan_layout
    }

    override fun createObserver() {
        // Search results come from the search view model, while add results and recent records
        // come from the plan view model.
        mSearchViewmodel.searchResponse.observe(this, Observer {
            showSearchResult(it)
        })
        mViewModel.addChapterResponse.observe(this, Observer {
            showAddSuccessToast(it)
        })
        mViewModel.lastRecordResponse.observe(this, Observer {
            showRecordList(it)
        })
    }

    // Page of the latest search request, read again by showSearchResult when the response arrives.
    var mPage = 1
    private var mPlanId = -1
    val mSearchViewmodel: SearchTextViewModel by viewModels()
    private val mAdapter: AddChapterSearchAdapter by lazy {
        AddChapterSearchAdapter()
    }
    private val mLastRecordAdapter: LastRecordAdapter by lazy {
        LastRecordAdapter()
    }
    // INVISIBLE rather than GONE keeps the clear icon's space, so the search row does not shift.
    private fun checkClearImgVisibility() {
        if (searchEditText.length() > 0) {
            clearImg.visibility = View.VISIBLE
        } else {
            clearImg.visibility = View.INVISIBLE
        }
    }

    private fun showSearchResult(response: SearchResponse?) {
        lastRecordLayout.visibility = View.GONE
        searchLayout.visibility = View.VISIBLE

        // Both finish calls run on every response, so whichever spinner started the request stops.
        refreshLayout.finishLoadMore()
        refreshLayout.finishRefresh()
        mAdapter.setKeyword(searchEditText.text.toString())

        // Page 1 replaces the list. Later pages append to the adapter's data and set it again,
        // e.g. 20 shown plus 20 fetched gives 40 rows.
        if (mPage == 1) {
            mAdapter.setList(response?.results!!)
        } else {
            mAdapter.data.addAll(response?.results!!)
            mAdapter.setList(mAdapter.data)
        }

        // count is the total the response reports for the query, not this page's size. Zero hides
        // the list and shows a status view whose button opens the feedback dialog.
        if (response.count == 0) {
            refreshLayout.visibility = View.GONE
            statusView.visibility = View.VISIBLE
            statusView.setStatusTitle("没有搜索到课文")
            statusView.setStatusBtnText("点我反馈")
            statusView.setOnStatusBtnClickListener {
                showFeedbackDialog()
            }
        } else {
            refreshLayout.visibility = View.VISIBLE
            statusView.visibility = View.GONE
        }
    }

    private fun showFeedbackDialog() {
        XPopup.Builder(this)
                .asCustom(CustomerDialog(this))
                .show()
    }

    // Shows the same toast for any add response, and the response content is not read.
    private fun showAddSuccessToast(response: BaseResponse) {
        showToast("添加成功！")
    }

    private fun showRecordList(response: RecordListResponse) {
        mLastRecordAdapter.setList(response.data)
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    private fun onFinishClicked(view: View) {
        trackEvent(pageName, "完成")
        finish()
    }

    private fun onSearchItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Search rows hold the text under classText, whereas record rows carry id, is_sys and
        // language directly.
        val classText = mAdapter.data[position]
                .classText
        mViewModel.addChapter(mPlanId, classText?.id!!, classText.is_sys, classText.language)
    }

    private fun onLastRecordItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val record = mLastRecordAdapter.data[position]
        mViewModel.addChapter(mPlanId, record.id, record.is_sys, record.language)
    }

    private fun onClearClick(view: View) {
        searchEditText.setText("")
        lastRecordLayout.visibility = View.VISIBLE
        searchLayout.visibility = View.GONE
    }

    private fun onRefresh(it: RefreshLayout) {
        mPage = 1
        mSearchViewmodel.getSearchClassTextList(searchEditText.text.toString(), mPage)
    }

    private fun onLoadMore(it: RefreshLayout) {
        // Compares the rows already loaded with the total count of the last response. If they
        // match, e.g. 40 of 40, load-more just stops. Otherwise the page is advanced and the next
        // page is requested, which also happens when no response exists yet and originCount is
        // null.
        val count = mAdapter.data.size
        val originCount = mSearchViewmodel.searchResponse.value?.count
        if (originCount != null && count == originCount) {
            refreshLayout.finishLoadMore()
        } else {
            mPage++
            mSearchViewmodel.getSearchClassTextList(searchEditText.text.toString(), mPage)
        }
    }
}
