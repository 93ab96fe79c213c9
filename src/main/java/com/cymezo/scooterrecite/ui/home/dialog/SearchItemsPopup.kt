/*
 * Shows a bottom popup that lists ClassTextBean items, filters them as the user types, and opens a
 * recitation screen for a tapped item. The constructor's list is the full source and is never
 * changed. The adapter holds whatever subset is currently shown. search filters by title when
 * language is 1 and by main_title when it is 2. Emptying the field, by typing or with the clear
 * button, puts the full list back. A tapped item first goes through a login check and then,
 * depending on language, opens one of two recitation activities with its id.
 */
package com.cymezo.scooterrecite.ui.home.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.KeyboardUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cymezo.baselib.ext.showToast
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.ClassTextBean
import com.cymezo.scooterrecite.ui.home.adapter.ItemsAdapter
import com.cymezo.scooterrecite.ui.me.activity.QuickLoginActivity
import com.cymezo.scooterrecite.ui.recite.activity.ReciteEnglishMainActivity
import com.cymezo.scooterrecite.ui.recite.activity.ReciteMainActivity
import com.cymezo.scooterrecite.util.ScooterUtil
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils

@SuppressLint("ViewConstructor")
class SearchItemsPopup(
    context: Context,
    val list: List<ClassTextBean>?,
    val isSys: Int,
    val language: Int,
    val type:String? = "",
    val isNeedCheck: Boolean = true
) :
    BottomPopupView(context) {

    /**
     * Created lazily on first use in onCreate. Its data is the currently filtered view, and
     * onItemClick reads from it by position.
     */
    private val mAdapter: ItemsAdapter by lazy { ItemsAdapter() }

    override fun getImplLayoutId(): Int {
        return R.layout.search_items_layout
    }

    /**
     * For example, an app height of 2000 px gives a popup height of 1600 px. The fraction is
     * truncated by toInt.
     */
    override fun getPopupHeight(): Int {
        // Fixed at 80% of the app height for this context.
        return (XPopupUtils.getAppHeight(context) * 0.8f).toInt()
    }

    /**
     * If login is needed, only the login screen opens and the recitation screen is not started.
     * The user has to tap the item again afterwards.
     */
    private fun goReciteCheck(classId: Int) {
        if (ScooterUtil.isNeedLogin()) {
            //先登录
            QuickLoginActivity.actionStart(context)
        } else {
            startRecite(classId)
        }
    }

    private fun startRecite(id: Int) {
        // Any language value other than 1 or 2 starts nothing. Both branches pass 1 as the third
        // argument, and only the English screen also receives type.
        when (language) {
            1 -> {
                ReciteMainActivity.actionStart(
                    context, id, 1
                )
            }
            2 -> {
                ReciteEnglishMainActivity.actionStart(context, id, 1, type)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        mAdapter.setList(list)
        // This layout is shown whenever the adapter's data is empty, for example when a search
        // matches nothing.
        mAdapter.setEmptyView(R.layout.simple_empty_layout)
        mAdapter.setOnItemClickListener { adapter, view, position ->
            onItemClick(
                adapter,
                view,
                position
            )
        }
        findViewById<ImageView>(R.id.closeImg).setOnClickListener { onCloseClick(it) }
        findViewById<EditText>(R.id.searchEt).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // An empty key shows a toast and returns before the keyboard is hidden. Any other
                // action, searching or not, reaches the hideSoftInput call below.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val searchKey = findViewById<EditText>(R.id.searchEt).text.toString()
                    if (searchKey.isEmpty()) {
                        showToast("请输入你要搜索的内容")
                        return false
                    }
                    // The TextWatcher already filters on every edit, so this call repeats the
                    // filter for the current text.
                    search(searchKey)
                }
                KeyboardUtils.hideSoftInput(findViewById<EditText>(R.id.searchEt))
                return false
            }
        })
        findViewById<EditText>(R.id.searchEt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Each edit filters the full list again from scratch, so deleting characters can widen
            // the results.
            override fun afterTextChanged(editable: Editable?) {
                if (editable?.length == 0) {
                    mAdapter.setList(list)
                } else {
                    search(editable.toString())
                }
            }

        })
        findViewById<ImageView>(R.id.clearImg).setOnClickListener { onClearClick(it) }
    }

    /**
     * The match is a case-sensitive substring test. For example, with titles "Spring Dawn" and
     * "Quiet Night", the key "Night" keeps only the second title, and "night" keeps neither. A
     * language value other than 1 or 2 produces an empty result.
     */
    fun search(keyWords: String) {
        // Any exception, such as a null list hitting the !!, is swallowed and the adapter keeps its
        // previous contents; an item with a null title or main_title is left out of the results.
        runCatching {
            val searchList = arrayListOf<ClassTextBean>()
            list!!.forEach {
                when (language) {
                    1 -> {
                        if (it.title?.contains(keyWords) == true) {
                            searchList.add(it)
                        }
                    }
                    2 -> {
                        if (it.main_title?.contains(keyWords) == true) {
                            searchList.add(it)
                        }
                    }
                }
            }
            mAdapter.setList(searchList)
        }
    }

    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The position refers to the filtered adapter data, not to the constructor list, so the id
        // always belongs to the row the user tapped.
        val data = mAdapter.data[position]
        goReciteCheck(data.id)
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun onClearClick(view: View) {
        // Clearing the text fires afterTextChanged with a length of 0, which restores the full
        // list.
        findViewById<EditText>(R.id.searchEt).setText("")
    }
}
