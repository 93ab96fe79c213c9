/*
 * Lets the user move one imported chapter into a folder, or out of every folder. actionStart puts
 * the chapter id in the intent, and initParam reads it. initData then asks the view model for all
 * user chapters. The observer puts a "全部" entry at index 0 before it fills the adapter. Tapping an
 * entry selects it and turns on the confirm button. Confirm then calls either the remove call or
 * the add-to-folder call on the view model. When either call reports back, its observer closes
 * this screen and shows a success popup.
 */
package com.cymezo.scooterrecite.ui.userImport.activity

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.google.android.material.button.MaterialButton
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseActivity
import com.cymezo.scooterrecite.model.bean.UserChapterResponse
import com.cymezo.scooterrecite.ui.userImport.adapter.DirAdapter
import com.cymezo.scooterrecite.ui.userImport.dialog.MoveSuccessDialog
import com.cymezo.scooterrecite.ui.userImport.viewmodel.ImportContentViewModel
import com.cymezo.scooterrecite.view.TitleView
import com.lxj.xpopup.XPopup

class MoveToDirActivity : BaseActivity<ImportContentViewModel>() {
    private val adapter: DirAdapter by lazy {
        DirAdapter()
    }
    /**
     * Stays -1 until initParam runs, and also when the launching intent has no "chapterId" extra.
     */
    private var chapterId = -1
    override fun initData() {
        viewModel.getAllUserChapter()
    }

    override fun initParam() {
        chapterId = intent.getIntExtra("chapterId", -1)
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // With no item animator, the rebinds that selectItem causes are not animated.
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = null
        // The position indexes adapter.data, which includes the "全部" entry added in
        // createObserver, so position 1 is the first real folder.
        adapter.setOnItemClickListener { _, _, position ->
            adapter.selectItem(position)
            findViewById<TitleView>(R.id.titleView).setTitleText(
                "已选：${adapter.data[position].name}"
            )
            findViewById<MaterialButton>(R.id.okBtn).isEnabled = true
            findViewById<MaterialButton>(R.id.okBtn).setTextColor(
                ContextCompat.getColor(this, R.color.white)
            )
            findViewById<MaterialButton>(R.id.okBtn).backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(this, R.color.colorAccent)
            )
        }
        findViewById<MaterialButton>(R.id.cancelBtn).setOnClickListener {
            finish()
        }
        // The button stays disabled until an item is tapped, so the confirm handler only runs
        // after selectItem has set selectedPosition.
        findViewById<MaterialButton>(R.id.okBtn).isEnabled = false
        findViewById<MaterialButton>(R.id.okBtn).setOnClickListener {
            // The first entry ("全部") means the chapter is taken out of any folder
            if (adapter.selectedPosition == 0) {
                viewModel.removeUserChapterInDir(chapterId)
            } else {
                // Any position other than 0 is a real folder from the response, and its id is the
                // target folder.
                val id = adapter.data[adapter.selectedPosition].id
                viewModel.addChapterToDir(id, chapterId)
            }
        }
    }

    override fun layoutId(): Int  = R.layout.activity_move_to_dir_layout

    override fun createObserver() {
        viewModel.userChapterClassResponse.observe(this){ state ->
            val list = arrayListOf<UserChapterResponse.Dir>()
            // The dirs are copied into a new list, so adding the "全部" entry below does not change
            // the response's own list.
            list.addAll(state.data?.dirs!!)
            // This entry is made here and does not come from the server. The confirm handler
            // treats index 0 as "remove from folder" rather than as a folder id.
            list.add(0, UserChapterResponse.Dir(0, 0, "全部"))
            adapter.setDirs(list)
        }
        viewModel.addChapterInDirResponse.observe(this){
            // runCatching drops any exception thrown while finishing or showing the popup. The
            // remove observer below does not wrap the same steps.
            kotlin.runCatching  {
                finish()
                // The popup goes on the top activity instead of on this one, because this one has
                // just been told to finish.
                val dialog = MoveSuccessDialog(ActivityUtils.getTopActivity())
                XPopup.Builder(ActivityUtils.getTopActivity()).hasShadowBg(false)
                    .asCustom(dialog).show()
            }
        }
        viewModel.removeChapterInDirResponse.observe(this){
            finish()
            val dialog = MoveSuccessDialog(ActivityUtils.getTopActivity())
            XPopup.Builder(ActivityUtils.getTopActivity()).hasShadowBg(false)
                .asCustom(dialog).show()
        }
    }

    companion object {
        /**
         * Starts this screen; the chapterId passed here becomes the extra that initParam reads.
         */
        fun actionStart(context: Context, chapterId: Int){
            val intent = Intent(context, MoveToDirActivity::class.java)
            intent.putExtra("chapterId", chapterId)
            context.startActivity(intent)
        }
    }
}
