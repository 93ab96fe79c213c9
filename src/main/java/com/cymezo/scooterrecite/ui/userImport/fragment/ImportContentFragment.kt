/*
 * Shows the signed-in user's folders and texts in one list, and routes row taps, the more icon and
 * the import button to screens, dialogs and view-model calls. Every folder or text change goes
 * through the view model. Each success response then triggers getAllUserChapter, whose result
 * rebuilds the list. The list is also refreshed on every resume while the user is logged in.
 */
package com.cymezo.scooterrecite.ui.userImport.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.baselib.state.parseState
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseFragment
import com.cymezo.scooterrecite.model.bean.UserChapter
import com.cymezo.scooterrecite.ui.me.activity.QuickLoginActivity
import com.cymezo.scooterrecite.ui.recite.activity.ReciteEnglishMainActivity
import com.cymezo.scooterrecite.ui.recite.activity.ReciteMainActivity
import com.cymezo.scooterrecite.ui.userImport.activity.ImportContentDirActivity
import com.cymezo.scooterrecite.ui.userImport.dialog.ChapterOperationDialog
import com.cymezo.scooterrecite.ui.userImport.dialog.ChooseImportTypeDialog
import com.cymezo.scooterrecite.ui.userImport.dialog.CreateDirDialog
import com.cymezo.scooterrecite.ui.userImport.dialog.DirOperationDialog
import com.cymezo.scooterrecite.ui.userImport.dialog.EditDirTitleDialog
import com.cymezo.scooterrecite.ui.userImport.viewmodel.ImportContentViewModel
import com.cymezo.scooterrecite.userimport.adapter.ImportingContentAdapter
import com.cymezo.scooterrecite.util.ScooterUtil
import com.cymezo.scooterrecite.util.toast
import com.lxj.xpopup.XPopup

/**
 * The home tab's import page: the user's folders and own texts. A folder opens its texts, a text
 * opens the recite screen; "more" on a row offers rename/delete (folder) or recite, edit, move and
 * delete (text). "导入" offers hand input, photo import and a new folder.
 */
class ImportContentFragment : BaseFragment<ImportContentViewModel>() {

    private val mAdapter by lazy { ImportingContentAdapter() }

    override fun layoutId(): Int = R.layout.fragment_import_content_layout

    override fun initView(savedInstanceState: Bundle?) {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerview)
        recyclerView.adapter = mAdapter
        // Registering moreImg sends its taps to the child-click listener below instead of the row
        // click.
        mAdapter.addChildClickViewIds(R.id.moreImg)
        mAdapter.setOnItemClickListener { _, _, position ->
            val bean = mAdapter.data[position]
            when {
                // Folder rows come before text rows (see the success branch below). A text with
                // language 1 opens the Chinese recite screen and any other language opens the
                // English one; user texts always pass 0 as the second argument.
                bean.itemType == ImportingContentAdapter.TYPE_DIR -> ImportContentDirActivity.actionStart(requireContext(), bean)
                bean.language == 1 -> ReciteMainActivity.actionStart(requireContext(), bean.id, 0)
                else -> ReciteEnglishMainActivity.actionStart(requireContext(), bean.id, 0)
            }
        }
        mAdapter.setOnItemChildClickListener { _, _, position ->
            val bean = mAdapter.data[position]
            // The same row-type check splits the more icon into folder operations or text
            // operations.
            if (bean.itemType == ImportingContentAdapter.TYPE_DIR) showDirOperation(bean) else showChapterOperation(bean)
        }
        requireView().findViewById<View>(R.id.importBtn).setOnClickListener {
            // Importing requires login; without it, the import dialog is never built.
            if (ScooterUtil.isNeedLogin()) {
                QuickLoginActivity.actionStart(requireContext())
                return@setOnClickListener
            }
            val dialog = ChooseImportTypeDialog(requireContext())
            dialog.setClickListener(object : ChooseImportTypeDialog.OnClickListener {
                // Only creating a folder is handled here, and the type dialog is dismissed before
                // the create-folder dialog opens.
                override fun onCreateDirClick() {
                    dialog.dismiss()
                    showCreateDir()
                }
            })
            XPopup.Builder(requireContext()).asCustom(dialog).show()
        }
    }

    override fun createObserver() {
        viewModel.userChapterClassResponse.observe(viewLifecycleOwner) { state ->
            val emptyTv = requireView().findViewById<View>(R.id.emptyTv)
            // On success, folders are wrapped as TYPE_DIR rows and placed before the texts; a null
            // dirs or chapters list adds nothing. Example: 2 folders and 3 texts give 5 rows, with
            // the folders at positions 0 and 1. onEmpty clears the rows and shows the empty label.
            state.parseState(onSuccess = {
                val items = mutableListOf<UserChapter>()
                it.dirs?.forEach { dir ->
                    items.add(UserChapter(id = dir.id, name = dir.name, chapter_count = dir.chapter_count, itemType = ImportingContentAdapter.TYPE_DIR))
                }
                it.chapters?.let { chapters -> items.addAll(chapters) }
                mAdapter.setList(items)
                emptyTv.visibility = View.GONE
            }, onEmpty = {
                mAdapter.setList(null)
                emptyTv.visibility = View.VISIBLE
            })
        }
        // Each success reloads the whole list instead of editing single rows, so the rows are
        // rebuilt from a fresh response.
        viewModel.deleteChapterResponse.observe(viewLifecycleOwner) {
            toast("删除成功！")
            viewModel.getAllUserChapter()
        }
        // Creating, renaming and deleting a folder all reload the list the same way.
        viewModel.createDirResponse.observe(viewLifecycleOwner) { viewModel.getAllUserChapter() }
        viewModel.editDirTitleResponse.observe(viewLifecycleOwner) { viewModel.getAllUserChapter() }
        viewModel.deleteDirResponse.observe(viewLifecycleOwner) { viewModel.getAllUserChapter() }
    }

    /**
     * Nothing loads here; onResume makes the first request.
     */
    override fun initData() {
    }

    override fun onResume() {
        super.onResume()
        // While logged out, no request is made.
        if (!ScooterUtil.isNeedLogin()) viewModel.getAllUserChapter()
    }

    private fun showCreateDir() {
        val dialog = CreateDirDialog(requireContext())
        dialog.setClickListener(object : CreateDirDialog.OnClickListener {
            // The title goes to the view model as entered; the result arrives through
            // createDirResponse, which reloads the list.
            override fun onConfirmClick(title: String) {
                viewModel.createDir(title)
            }
        })
        XPopup.Builder(requireContext()).asCustom(dialog).show()
    }

    private fun showDirOperation(dir: UserChapter) {
        val dialog = DirOperationDialog(requireContext(), dir)
        dialog.setOnOperateClickListener(object : DirOperationDialog.OnClickListener {
            // Renaming opens a second dialog, which uses the dir.id captured from the row that
            // opened the first one.
            override fun onEdit() {
                val editDialog = EditDirTitleDialog(requireContext())
                editDialog.setClickListener(object : EditDirTitleDialog.OnClickListener {
                    override fun onConfirmClick(title: String) {
                        viewModel.editDir(dir.id, title)
                    }
                })
                XPopup.Builder(requireContext()).asCustom(editDialog).show()
            }

            override fun onDelete() {
                // Deletion is sent straight from the operation dialog; deleteDirResponse then
                // reloads the list.
                viewModel.deleteDir(dir.id)
            }
        })
        XPopup.Builder(requireContext()).asCustom(dialog).show()
    }

    private fun showChapterOperation(chapter: UserChapter) {
        val dialog = ChapterOperationDialog(requireContext(), chapter)
        // Only the delete callback is wired here; a success shows a toast and reloads the list
        // through deleteChapterResponse.
        dialog.setOnDeleteClickListener(object : ChapterOperationDialog.OnDeleteClickListener {
            override fun onDelete() {
                viewModel.deleteUserChapter(chapter.id)
            }
        })
        XPopup.Builder(requireContext()).asCustom(dialog).show()
    }
}
