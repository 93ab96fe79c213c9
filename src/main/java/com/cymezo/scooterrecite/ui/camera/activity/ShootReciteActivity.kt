/*
 * Collects page texts into the ViewModel's contentList, shows them as an editable list and submits
 * them as one user chapter. A page arrives as the "content" extra, either when the screen opens or
 * through onNewIntent when another photo is taken. onResume then loads the list into the adapter
 * and selects the last row, and adapter edits are copied back to contentList. When
 * userChapterResponse emits, this screen closes along with any camera and crop screens, and the
 * recite page opens if reciteAfterImport is nonzero.
 */
package com.cymezo.scooterrecite.ui.camera.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.EditText
import androidx.core.view.doOnNextLayout
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseActivity
import com.cymezo.scooterrecite.ui.camera.adapter.ShootRecitrAdapter
import com.cymezo.scooterrecite.ui.camera.viewmodel.ShootReciteViewmodel
import com.cymezo.scooterrecite.ui.recite.activity.ReciteMainActivity
import com.cymezo.scooterrecite.util.trackEvent
import kotlinx.android.synthetic.main.activity_shoot_recite_layout.*

class ShootReciteActivity : BaseActivity<ShootReciteViewmodel>() {

     private val adapter by lazy { ShootRecitrAdapter() }

    companion object {
        /**
         * The three extras are read back in initParam and onNewIntent; a missing dirId stays -1.
         */
        fun actionStart(context: Context, content: String,language :Int, dirId: Int= -1) {
            context.startActivity(Intent(context, ShootReciteActivity::class.java).also {
                it.putExtra("content", content)
                it.putExtra("language", language)
                it.putExtra("dirId", dirId)
                // A page taken with "继续添加" comes back to the open screen (onNewIntent), closing
                // the camera and crop screens above it.
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            })
        }
    }
    val pageName = "拍照背诵页"
    private var dirId: Int = -1

    // 0: import only, 1: import and open the recite page
    private var reciteAfterImport = 0

    // Assigned in initParam and onNewIntent, falling back to 1 when the extra is missing, so the
    // later !! uses depend on initParam having run.
    private var language :Int?= null

    override fun initParam() {
        super.initParam()

        dirId = intent?.getIntExtra("dirId", -1) ?: -1
        language = intent?.getIntExtra("language", 1) ?: 1
        Log.d("ShootReciteActivity1234",language.toString() )
    }

    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The page this screen was opened with goes in once the ViewModel exists (initParam runs
        // before it is created).
        intent?.getStringExtra("content")?.let {
            // If contentList holds no list yet, the page is not stored.
            mViewModel.contentList.value?.add(it)
        }
        titleEt.requestFocus()
        recyclerView.adapter = adapter
        adapter.setEmptyView(R.layout.activity_background_list_empty)
        // A click marks the row selected and attaches a listener that replaces contentList with
        // the edited list.
        adapter.setOnItemClickListener { _, _, position ->
            adapter.setSelectedPosition(position)
            adapter.setOnContentChangeListener {
                mViewModel.contentList.value = it
            }
        }
        addTv.setOnClickListener {
            trackEvent(pageName, "继续添加")
            CameraActivity.start(this, language!!)
            Log.d("ShootReciteActivity1234",language.toString() )
        }
        editTv.setOnClickListener {
            trackEvent(pageName, "编辑内容")
            // The last page is scrolled into view first, then found by its adapter position once laid out.
            val lastPosition = adapter.data.size - 1 + adapter.headerLayoutCount
            // With three pages and one header, lastPosition is 3 - 1 + 1 = 3.
            recyclerView.scrollToPosition(lastPosition)
            recyclerView.doOnNextLayout {
                // If that row is still not laid out, findViewByPosition gives null and nothing
                // happens.
                recyclerView.layoutManager?.findViewByPosition(lastPosition)?.findViewById<EditText>(R.id.contentTv)
                    ?.let { currentItemEt ->
                        currentItemEt.setSelection(currentItemEt.length())
                        currentItemEt.requestFocus()
                        KeyboardUtils.showSoftInput()
                    }
            }
        }
        justImportBtn.setOnClickListener {
            trackEvent(pageName, "仅导入")
            reciteAfterImport = 0
            submitRecite()
        }
        importAndReciteBtn.setOnClickListener {
            trackEvent(pageName, "导入并背诵")
            reciteAfterImport = 1
            submitRecite()
        }
    }

    override fun createObserver() {

        mViewModel.contentList.observe(this) {
        }
        // The chapter id from the response is needed only when opening the recite page.
        mViewModel.userChapterResponse.observe(this) { result ->
            finish()
            // Camera and crop screens are closed only if they are still in the stack.
            if (ActivityUtils.isActivityExistsInStack(CameraActivity::class.java)) {
                ActivityUtils.finishActivity(CameraActivity::class.java)
            }
            if (ActivityUtils.isActivityExistsInStack(CropActivity::class.java)) {
                ActivityUtils.finishActivity(CropActivity::class.java)
            }
            if (reciteAfterImport != 0) {
                ReciteMainActivity.actionStart(this, result.id, 0, false)
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the intent makes later intent reads see the newest extras.
        setIntent(intent)
        val content = intent?.getStringExtra("content")
        content?.let {
            mViewModel.contentList.value?.add(it)
        }
        // Only language is re-read here, so dirId keeps its value from the first launch.
        language = intent?.getIntExtra("language", 1) ?: 1
        Log.d("ShootReciteActivity1234",language.toString() )
    }

    override fun onResume() {
        super.onResume()
        // This runs after onNewIntent as well, so newly added pages show up here; with an empty
        // list the selected position is -1.
        adapter.setList(mViewModel.contentList.value)
        adapter.setSelectedPosition(adapter.data.size - 1)
        adapter.setOnContentChangeListener {
            mViewModel.contentList.value = it
        }
    }

    private fun submitRecite() {
        var title = titleEt.text.toString()

        // Without a title, the first five characters of the first content are used
        if (title.isEmpty()) {
            mViewModel.contentList.value?.firstOrNull()?.let {
                // For example, "abcdefg" gives "abcde", and a three-character text is used whole.
                // With no content, the title stays empty.
                title = if (it.length > 5) it.substring(0, 5) else it
            }
        }
        // The adapter's data is submitted rather than contentList, so it includes edits not yet
        // copied back.
        mViewModel.createUserChapter(title, adapter.data,language!!, dirId)
        Log.d("ShootReciteActivity123",language.toString())
    }

    override fun layoutId(): Int = R.layout.activity_shoot_recite_layout

}
