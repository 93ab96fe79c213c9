/*
 * Shows the chapters of one recommended item passed in through the intent. From this screen the
 * user can open a chapter to recite, browse a catalogue popup, and add the item to or remove it
 * from the recite list. The RecommendDetail read in initParam gives the title, and its id drives
 * every RecommendViewModel request. onResume loads the info each time the screen is shown. The
 * observers then fill the list, set the status view and switch between the add and remove buttons.
 */
package com.cymezo.scooterrecite.ui.recommend.activity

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
import com.google.android.material.button.MaterialButton
import com.cymezo.baselib.state.parseState
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseActivity
import com.cymezo.scooterrecite.model.bean.RecommendDetail
import com.cymezo.scooterrecite.ui.common.dialog.CustomDialog
import com.cymezo.scooterrecite.ui.home.adapter.TeachingContentAdapter
import com.cymezo.scooterrecite.ui.home.dialog.SearchItemsPopup
import com.cymezo.scooterrecite.ui.home.viewmodel.RecommendViewModel
import com.cymezo.scooterrecite.ui.me.activity.QuickLoginActivity
import com.cymezo.scooterrecite.ui.recite.activity.ReciteEnglishMainActivity
import com.cymezo.scooterrecite.ui.recite.activity.ReciteMainActivity
import com.cymezo.scooterrecite.util.ScooterUtil
import com.cymezo.scooterrecite.util.toast
import com.cymezo.scooterrecite.view.StatusView
import com.lxj.xpopup.XPopup

class RecommendListActivity : BaseActivity<RecommendViewModel>() {
    companion object {
        /**
         * The detail is stored under "recommendDetail", the key initParam reads back, so the two
         * must stay in step.
         */
        fun actionStart(context: Context, recommendDetail: RecommendDetail) {
            Intent(context, RecommendListActivity::class.java).apply {
                putExtra("recommendDetail", recommendDetail)
            }.run {
                context.startActivity(this)
            }
        }
    }
    private var mRecommendDetail: RecommendDetail? = null
    private val mAdapter: TeachingContentAdapter by lazy {
        TeachingContentAdapter()
    }
    override fun layoutId(): Int {
        return R.layout.activity_recommend_list_layout
    }

    override fun initParam() {
        // The cast is non-null, so starting this screen without the extra throws here. The later
        // mRecommendDetail!! uses depend on it being set.
        mRecommendDetail = intent.getSerializableExtra("recommendDetail") as RecommendDetail
    }

    override fun initView(savedInstanceState: Bundle?) {
        BarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.transparent))
        BarUtils.setStatusBarLightMode(this, false)
        findViewById<RecyclerView>(R.id.recyclerview).adapter = mAdapter
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val item = mAdapter.data[position]
            // Language 1 opens ReciteMainActivity and every other value opens
            // ReciteEnglishMainActivity. Both receive the chapter id and 1.
            if(item.language == 1){
                ReciteMainActivity.actionStart(this,item.id,1)
            }else{
                ReciteEnglishMainActivity.actionStart(this,item.id,1)
            }
        }
        findViewById<TextView>(R.id.titleView).text = mRecommendDetail?.volume
        findViewById<ImageView>(R.id.backImg).setOnClickListener {
            finish()
        }
        findViewById<MaterialButton>(R.id.catalogueBtn).setOnClickListener {
            // Chapters come from the last loaded response, so before the first load finishes the
            // popup receives null.
            val chapters = mViewModel.recommendClassListResponseV3.value?.data?.chapters
            val popupView = SearchItemsPopup(this, chapters, 1, mRecommendDetail?.language!!)
            XPopup.Builder(this)
                .moveUpToKeyboard(false)
                .asCustom(popupView)
                .show()
        }
        findViewById<MaterialButton>(R.id.addReciteListBtn).setOnClickListener {
            // A logged-out user is sent to QuickLoginActivity instead of posting. Returning from
            // there runs onResume, which reloads the info.
            if (ScooterUtil.isNeedLogin()) {
                QuickLoginActivity.actionStart(this)
            } else {
                mViewModel.postReciteList(mRecommendDetail!!.id)
            }
        }
        findViewById<MaterialButton>(R.id.deleteReciteListBtn).setOnClickListener {
            if (ScooterUtil.isNeedLogin()) {
                QuickLoginActivity.actionStart(this)
            } else {
                // Removal waits for confirmation. Only onConfirm sends the delete request, and
                // cancelling leaves the list unchanged.
                val customDialog = CustomDialog(this, "是否确认移出背诵清单？", "", "确认", "取消")
                customDialog.setClickListener(object : CustomDialog.CustomDialogListener {
                    override fun onConfirm() {
                        mViewModel.deleteReciteList(mRecommendDetail!!.id)
                    }

                    override fun onCancel() {

                    }
                })
                customDialog.setupDialog()
                XPopup.Builder(this)
                    .asCustom(customDialog)
                    .show()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading here rather than in initData means the list and button state refresh every
        // time the screen returns to the foreground, not just when it is first created.
        mViewModel.getRecommendInfo(mRecommendDetail!!.id)
    }

    @SuppressLint("SetTextI18n")
    override fun createObserver() {
        mViewModel.recommendClassListResponseV3.observe(this) {
            val statusView = findViewById<StatusView>(R.id.statusView)
            statusView.setStatusType(it.statusType)
            mAdapter.setList(it.data?.chapters)
            // For example, a response with 5 chapters shows "共5篇".
            findViewById<MaterialButton>(R.id.numsTv).text = "共${it.data?.chapters?.size}篇"
            // parseState receives five callbacks. The first shows the list. The second does
            // nothing. The last three hide the list, and the final two also set the status button
            // to retry getRecommendInfo.
            it.parseState({
                findViewById<RecyclerView>(R.id.recyclerview).visibility = View.VISIBLE
            }, {

            }, {
                findViewById<RecyclerView>(R.id.recyclerview).visibility = View.INVISIBLE
                statusView.setStatusBtnText("")
            }, {
                findViewById<RecyclerView>(R.id.recyclerview).visibility = View.INVISIBLE
                statusView.setOnStatusBtnClickListener {
                    mViewModel.getRecommendInfo(mRecommendDetail!!.id)
                }
            }, {
                findViewById<RecyclerView>(R.id.recyclerview).visibility = View.INVISIBLE
                statusView.setOnStatusBtnClickListener {
                    mViewModel.getRecommendInfo(mRecommendDetail!!.id)
                }
            })
            // The buttons are only switched when the array is present. If it is absent, they keep
            // their previous visibility. The id is compared as a string, so an id of 42 matches
            // the entry "42".
            if(it.data?.recite_list_id_array != null){
                if(it.data?.recite_list_id_array!!.contains(mRecommendDetail?.id.toString())){
                    findViewById<MaterialButton>(R.id.addReciteListBtn).visibility = View.GONE
                    findViewById<MaterialButton>(R.id.deleteReciteListBtn).visibility = View.VISIBLE
                }else{
                    findViewById<MaterialButton>(R.id.addReciteListBtn).visibility = View.VISIBLE
                    findViewById<MaterialButton>(R.id.deleteReciteListBtn).visibility = View.GONE
                }
            }
        }

        mViewModel.deleteReciteResponse.observe(this){
            // A successful removal triggers a reload. The new recite_list_id_array then no longer
            // holds this id, so the add button reappears.
            if(it.isSuccess){
                mViewModel.getRecommendInfo(mRecommendDetail!!.id)
                "移出成功！".toast()
            }
        }
        mViewModel.postReciteResponse.observe(this){
            // Likewise, after a successful add, the reload swaps in the remove button.
            if(it.isSuccess){
                mViewModel.getRecommendInfo(mRecommendDetail!!.id)
                "添加成功！".toast()
            }
        }
    }

    override fun initData() {

    }
}
