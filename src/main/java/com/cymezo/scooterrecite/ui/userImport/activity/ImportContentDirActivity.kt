/*
 * Lists the chapters stored in one user directory. From this screen the user can open a chapter to
 * recite it, delete a chapter through a popup, or add content by hand or by camera. initParam
 * reads the directory from the intent, and it must run before initView, onResume and any click
 * handler, because all of them read mDir. Each onResume asks the view model for the directory's
 * chapters. The observers in createObserver render each returned state and reload the list after a
 * delete.
 */
package com.cymezo.scooterrecite.ui.userImport.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.cymezo.baselib.state.parseState
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseActivity
import com.cymezo.scooterrecite.model.bean.UserChapter
import com.cymezo.scooterrecite.ui.camera.activity.CameraActivity
import com.cymezo.scooterrecite.ui.recite.activity.ReciteEnglishMainActivity
import com.cymezo.scooterrecite.ui.recite.activity.ReciteMainActivity
import com.cymezo.scooterrecite.userimport.adapter.ImportingContentAdapter
import com.cymezo.scooterrecite.ui.userImport.dialog.ChapterOperationDialog
import com.cymezo.scooterrecite.ui.userImport.dialog.ChooseImportTypeInDirDialog
import com.cymezo.scooterrecite.ui.userImport.viewmodel.ImportContentViewModel
import com.cymezo.scooterrecite.util.toast
import com.lxj.xpopup.XPopup
import kotlinx.android.synthetic.main.activity_import_content_dir_layout.*

class ImportContentDirActivity : BaseActivity<ImportContentViewModel>() {

    companion object {

        /**
         * The extra key "dir" must match the key that initParam reads back.
         */
        fun actionStart(context: Context, dir: UserChapter) {
            val intent = Intent(context, ImportContentDirActivity::class.java)
            intent.putExtra("dir", dir)
            context.startActivity(intent)
        }
    }

    private val mAdapter: ImportingContentAdapter by lazy { ImportingContentAdapter() }
    private var mDir: UserChapter? = null

    override fun layoutId(): Int = R.layout.activity_import_content_dir_layout

    override fun initParam() {
        // The cast is to a non-nullable type, so a missing extra, or one that is not a
        // UserChapter, makes this line throw.
        mDir = intent.getSerializableExtra("dir") as (UserChapter)
    }

    override fun initView(savedInstanceState: Bundle?) {
        titleView.setTitleText(mDir?.name)
        recyclerview.adapter = mAdapter
        // Only taps on moreImg inside a row reach the child listener below; taps elsewhere on the
        // row go to the item click listener.
        mAdapter.addChildClickViewIds(R.id.moreImg)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val bean: UserChapter = adapter.data[position] as UserChapter
            val dialog = ChapterOperationDialog(this, bean)
            dialog.setOnDeleteClickListener {
                // The chapter the dialog was opened for is the one deleted.
                viewModel.deleteUserChapter(bean.id)
            }
            XPopup.Builder(this)
                .asCustom(dialog)
                .show()
        }
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val bean: UserChapter = adapter.data[position] as UserChapter
            // language 1 opens ReciteMainActivity and any other value opens the English screen;
            // both get the chapter id and 0.
            if (bean.language == 1) {
                ReciteMainActivity.actionStart(this, bean.id, 0)
            } else {
                ReciteEnglishMainActivity.actionStart(this, bean.id, 0)
            }
        }

        addBtn.setOnClickListener {
            val dialog = ChooseImportTypeInDirDialog(this)
            dialog.setClickListener(object : ChooseImportTypeInDirDialog.OnClickListener {
                override fun onHandInput() {
                    // The !! relies on initParam having set mDir; a null directory or id throws
                    // here.
                    HandInputActivity.actionStart(this@ImportContentDirActivity, mDir?.id!!)
                }

                override fun onCameraImport() {
                    CameraActivity.actionStart(this@ImportContentDirActivity, 3, mDir?.id!!)
                }
            })
            XPopup.Builder(this)
                .asCustom(dialog)
                .show()
        }
    }

    override fun initData() {
    }

    override fun onResume() {
        super.onResume()
        // Loading in onResume rather than initData means that returning from the recite,
        // hand-input or camera screens refreshes the list.
        viewModel.getUserChapterInDir(mDir?.id!!)
    }

    override fun createObserver() {
        viewModel.userChapterInDirResponse.observe(this) { state ->
            statusView.setStatusType(state.statusType)

            // The list is replaced on every state, before parseState picks a branch, so a loading,
            // empty or error state also overwrites the rows shown before.
            mAdapter.setList(state.data?.chapters)
            state.parseState(onSuccess = {
                recyclerview.visibility = View.VISIBLE
                mAdapter.removeAllFooterView()
            }, onLoading = {
            }, onEmpty = {
                recyclerview.visibility = View.INVISIBLE
                statusView.setOnStatusBtnClickListener {
                    // The empty-state button imports by camera into this directory, as the add button does.
                    CameraActivity.actionStart(this@ImportContentDirActivity, 3, mDir?.id!!)
                }
            }, onError = {
                recyclerview.visibility = View.INVISIBLE
                statusView.setOnStatusBtnClickListener {
                    // Retry reissues the same request; its result arrives through this same
                    // observer.
                    viewModel.getUserChapterInDir(mDir?.id!!)
                }
            }, onNetError = {
                recyclerview.visibility = View.INVISIBLE
                statusView.setOnStatusBtnClickListener {
                    viewModel.getUserChapterInDir(mDir?.id!!)
                }
            })
        }

        // Any emission counts as a successful delete, and the reload then drops the removed
        // chapter from the list.
        viewModel.deleteChapterResponse.observe(this) {
            toast("删除成功！")
            viewModel.getUserChapterInDir(mDir?.id!!)
        }
    }

}
