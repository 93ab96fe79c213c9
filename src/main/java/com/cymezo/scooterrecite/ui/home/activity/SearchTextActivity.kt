/*
 * Searches texts by keyword, shows the results page by page and keeps a locally cached search
 * history. initView wires the result and history lists, the search box, pull-to-refresh and the
 * clear-history dialog. Each way of searching (keyboard search key, history tap, refresh, load
 * more) sets or advances mPage and then asks the view model for that page. createObserver takes
 * each response and uses mPage to decide whether to replace or extend the list, then switches
 * between the list and an empty-result status view. History terms are read from and written to
 * CacheUtil.
 */
package com.cymezo.scooterrecite.ui.home.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.KeyboardUtils
import com.cymezo.baselib.ext.showToast
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseActivity
import com.cymezo.scooterrecite.ui.common.dialog.CustomDialog
import com.cymezo.scooterrecite.ui.home.adapter.SearchHistoryAdapter
import com.cymezo.scooterrecite.ui.home.adapter.SearchItemsAdapter
import com.cymezo.scooterrecite.ui.home.dialog.CustomerDialog
import com.cymezo.scooterrecite.ui.home.viewmodel.SearchTextViewModel
import com.cymezo.scooterrecite.ui.me.activity.QuickLoginActivity
import com.cymezo.scooterrecite.ui.recite.activity.ReciteMainActivity
import com.cymezo.scooterrecite.util.CacheUtil
import com.cymezo.scooterrecite.util.ScooterUtil
import com.lxj.xpopup.XPopup
import kotlinx.android.synthetic.main.activity_search_text.*

class SearchTextActivity : BaseActivity<SearchTextViewModel>() {
    // Always passed as 1 to ReciteMainActivity, together with the tapped text's id.
    val mIsSys: Int = 1
    private val mAdapter : SearchItemsAdapter by lazy { SearchItemsAdapter() }
    private val mSearchHistoryAdapter : SearchHistoryAdapter by lazy { SearchHistoryAdapter() }
    // The observer reads mPage to choose between replacing and appending, so every request path
    // must set it before calling the view model.
    var mPage: Int = 1
    override fun initView(savedInstanceState: Bundle?) {
        recyclerView.adapter = mAdapter
        mAdapter.apply {
            setOnItemClickListener { adapter, view, position ->
                if (ScooterUtil.isNeedLogin()) {
                    QuickLoginActivity.actionStart(this@SearchTextActivity)
                } else {
                    val id: Int = mAdapter.data[position].classText?.id!!
                    ReciteMainActivity.actionStart(this@SearchTextActivity, id, mIsSys)
                }
            }
        }

        searchHistoryRecyclerview.adapter = mSearchHistoryAdapter
        mSearchHistoryAdapter.apply {
            // A history tap fills the box, moves the cursor to the end and starts a page-1 search;
            // unlike the search key, it does not call addSearchKey.
            setOnItemClickListener { adapter, view, position ->
                val searchText = mSearchHistoryAdapter.data[position]
                searchEditText.setText(searchText)
                searchEditText.setSelection(searchText.length)
                mPage = 1
                mViewModel.getSearchClassTextList(searchText, mPage)
            }
        }
        showSearchLayout()

        searchEditText.requestFocus()

        // Only the IME search action sends a request. Empty input shows a toast and returns early,
        // so the keyboard stays open in that case; other actions only hide it. Returning false
        // leaves the editor's default handling in place.
        searchEditText.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val searchStr = searchEditText.text.toString()
                if (searchStr.isEmpty()) {
                    showToast("请输入你要搜索的内容")
                    return@setOnEditorActionListener false
                }
                mPage = 1
                mViewModel.getSearchClassTextList(searchEditText.text.toString(), mPage)
                addSearchKey(searchStr)
            }
            KeyboardUtils.hideSoftInput(searchEditText)
            false
        }
        searchEditText.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                imageView.setBackgroundResource(R.mipmap.search_focus_icon)
                rl.setBackgroundResource(R.drawable.bg_corner_stroke_4dp)
            } else {
                imageView.setBackgroundResource(R.mipmap.search_bar_icon)
                rl.setBackgroundResource(R.drawable.bg_corner_light_grey_4dp)
            }
        }
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Emptying the box, by typing or through clearImg, drops the old results, hides the
            // status view and brings back the history panel.
            override fun afterTextChanged(s: Editable?) {
                checkClearImgVisibility()
                if (s?.isEmpty() == true) {
                    mAdapter.setList(null)
                    statusView.visibility = View.INVISIBLE
                    showSearchLayout()
                }
            }

        })
        clearImg.setOnClickListener {
            searchEditText.setText("")
        }
        tv.setOnClickListener {
            finish()
        }
        refreshLayout.apply {
            setOnRefreshListener {
                mPage = 1
                mViewModel.getSearchClassTextList(searchEditText.text.toString(), mPage)
            }
            setOnLoadMoreListener {
                // Paging stops once the loaded item count equals the total from the last response.
                // For example, a count of 25 with 25 rows shown only ends the spinner. With no
                // response yet, count is null, the comparison is false, and the next page is
                // requested.
                if(mAdapter.data.size == mViewModel.searchResponse.value?.count){
                    refreshLayout.finishLoadMore()
                }else{
                    mPage ++
                    mViewModel.getSearchClassTextList(searchEditText.text.toString(), mPage)
                }

            }
        }

        clearHistoryImg.setOnClickListener {
            val dialog = CustomDialog(this,"是否清空搜索记录","","确定","取消")
            dialog.setClickListener(object : CustomDialog.CustomDialogListener {
                override fun onCancel() {
                }

                override fun onConfirm() {
                    // This clears both the cache and the visible list, but leaves searchLayout's
                    // visibility unchanged.
                    CacheUtil.setSearchHistory(null)
                    mSearchHistoryAdapter.setList(null)
                }

            })
            XPopup.Builder(this).asCustom(dialog).show()
        }
    }

    fun showSearchLayout() {
        val searchList = CacheUtil.getSearchHistory()
        // The history panel is shown only when the cached list has entries.
        searchLayout.visibility = if (searchList.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
        //历史记录
        mSearchHistoryAdapter.setList(searchList?.toList())
    }

    override fun initData() {

    }

    override fun layoutId(): Int {
        return R.layout.activity_search_text
    }

    private fun checkClearImgVisibility(){
        if(searchEditText.length() > 0){
            clearImg.visibility = View.VISIBLE
        }else{
            clearImg.visibility = View.INVISIBLE
        }
    }

    override fun createObserver() {
        mViewModel.searchResponse.observe(this, Observer { it ->
            refreshLayout.finishLoadMore()
            refreshLayout.finishRefresh()
            searchLayout.visibility = View.GONE
            // The adapter receives the current box text as keywords, so text edited after the
            // request is sent is what gets marked.
            mAdapter.setKeyWords(searchEditText.text.toString())
            // Page 1 replaces the list. Later pages append to the adapter's own data and pass that
            // same list back to setList.
            if(mPage == 1){
                mAdapter.setList(it?.results!!)
            }else{
                mAdapter.data.addAll(it?.results!!)
                mAdapter.setList(mAdapter.data)
            }
            // A total count of 0 hides the list and shows a status view whose button opens
            // CustomerDialog for feedback.
            if(it?.count == 0){
                refreshLayout.visibility = View.GONE
                statusView.visibility = View.VISIBLE
                statusView.setStatusTitle("没有搜索到课文")
                statusView.statusBtnText = "点我反馈"
                statusView.setOnStatusBtnClickListener {
                    XPopup.Builder(this).asCustom(CustomerDialog(this)).show()
                }
            }else{
                refreshLayout.visibility = View.VISIBLE
                statusView.visibility = View.GONE
            }
        })
    }

    // Copies the cached history into a new list, so an empty or null cache simply starts a new
    // one.
    fun addSearchKey(keyWords: String) {
        val searchHistory = ArrayList<String>()
        val searchList = CacheUtil.getSearchHistory()
        if (!searchList.isNullOrEmpty()) {
            searchHistory.addAll(searchList)
        }
        // A repeated term is ignored entirely: it keeps its old position and nothing is written to
        // the cache. Only a new term is appended and saved.
        if (!searchHistory.contains(keyWords)) {
            searchHistory.add(keyWords)
            // keep at most 15 entries, dropping the oldest
            if (searchHistory.size > 15) {
                searchHistory.removeAt(0)
            }
            CacheUtil.setSearchHistory(searchHistory)
        }
    }
}
