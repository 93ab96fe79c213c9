/*
 * Shows a bottom popup listing the lesson's recitation roles behind a whole-text entry at position
 * 0, and reports the sentence indices that belong to the chosen entry. onCreate fills the adapter
 * from getRoleList and preselects the entry whose role equals roleName, or position 0 when
 * roleName is "all". Tapping a row only moves the adapter's selection. Confirming turns that
 * selection into indices into the lesson's details, passes them with the role name to the
 * listener, then dismisses.
 */
package com.cymezo.scooterrecite.ui.recite.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.button.MaterialButton
import com.google.android.material.imageview.ShapeableImageView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.Detail
import com.cymezo.scooterrecite.model.bean.EnglishClassDetailResponse
import com.cymezo.scooterrecite.model.bean.RoleEntity
import com.cymezo.scooterrecite.ui.recite.adapter.ChooseReciteRoleAdapter
import com.lxj.xpopup.core.BottomPopupView

/**
 * 选择背诵角色
 */
@SuppressLint("ViewConstructor")
class ChooseReciteRoleDialog(
    context: Context,
    classTextBean: EnglishClassDetailResponse?,
    val roleName: String
) : BottomPopupView(context) {

    /**
     * getRoleList dereferences data and roles with !!, so both must be non-null before the popup
     * is created.
     */
    private val mClassTextBean: EnglishClassDetailResponse? = classTextBean

    private val mAdapter: ChooseReciteRoleAdapter by lazy { ChooseReciteRoleAdapter() }

    var mListener: OnSelectedListener? = null

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_choose_show_type_layout
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onCreate() {
        super.onCreate()
        findViewById<RecyclerView>(R.id.recyclerView)
            .apply {
                itemAnimator = null
                adapter = mAdapter
                mAdapter.setNewData(getRoleList())
                mAdapter.setOnItemClickListener(::onRoleItemClick)
                // Runs after setNewData, so every role sits one index later than in the lesson's
                // roles list because the whole-text entry occupies position 0.
                mAdapter.data.forEachIndexed { index, roleEntity ->
                    if (roleEntity.role == roleName) {
                        mAdapter.setSelectedPosition(index)
                    }
                }
                // Checked last, so "all" overrides any role match made by the loop above.
                if (roleName == "all") {
                    mAdapter.setSelectedPosition(0)
                }
            }

        findViewById<ShapeableImageView>(R.id.closeImg)
            .setOnClickListener(::onCloseClick)

        findViewById<MaterialButton>(R.id.okBtn)
            .setOnClickListener(::onConfirmClick)
    }

    /**
     * The lesson's roles follow a whole-text entry whose sentence count is their sum. For example,
     * roles with 3 and 5 sentences give a first entry of 8.
     */
    private fun getRoleList(): MutableList<RoleEntity> {
        val list = mutableListOf<RoleEntity>()
        var totalNum = 0
        mClassTextBean?.data?.roles!!.forEach {
            totalNum += it.sentence_total
        }
        list.addAll(mClassTextBean!!.data!!.roles)
        // 第一项为全文背诵，句子数为所有角色之和
        list.add(0, RoleEntity(totalNum,"全文背诵"))

        return list
    }

    private fun onRoleItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        mAdapter.setSelectedPosition(position)
    }

    private fun onConfirmClick(view: View) {
        val rolelist = mutableListOf<Int>()

        // 通过序列化复制一份句子列表
        val details = Gson().fromJson(
            Gson().toJson(
                this.mClassTextBean?.data?.details
            ), object : TypeToken<List<Detail>>() {}.type
        ) as List<Detail>

        if (mAdapter.getSelectedPosition() == 0) {
            details.forEachIndexed { index, detail ->
                if (index != 0) {
                    rolelist.add(index)
                }
            }
        } else {
            // Keeps the indices of details whose role equals the selected entry's role. For
            // example, detail roles A, B, A with A selected give [0, 2].
            details.forEachIndexed { index, detail ->
                if (detail.role == mAdapter.data[mAdapter.getSelectedPosition()].role) {
                    rolelist.add(index)
                }
            }
        }

        // With no matching sentence, the toast shows and the popup stays open without notifying
        // the listener.
        if (rolelist.size==0){
            ToastUtils.showShort("请至少选择一个角色！")
            return
        } else {
            // Position 0 is reported as "all", the same value onCreate maps back to the whole-text
            // entry.
            if (mAdapter.getSelectedPosition() == 0) {
                mListener?.onSelected(rolelist,"all")
            } else {
                mListener?.onSelected(rolelist,mAdapter.data[mAdapter.getSelectedPosition()].role)
            }
        }
        dismiss()
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    fun setOnSelectedListener(listener: OnSelectedListener) {
        mListener = listener
    }

    interface OnSelectedListener {
        fun onSelected(rolelist:MutableList<Int>,roleName:String)
    }

}
