/*
 * Binds each RoleEntity to one outlined MaterialButton row whose text is the role name. The row
 * whose position equals the selected position gets accent-colored text and stroke, and every other
 * row uses the normal text color and line color.
 */
package com.cymezo.scooterrecite.ui.recite.adapter

import android.annotation.SuppressLint
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.button.MaterialButton
import com.cymezo.baselib.base.adapter.BaseAdapter
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.RoleEntity

class ChooseReciteRoleAdapterV2 :
    BaseAdapter<RoleEntity, BaseViewHolder>(R.layout.item_choose_recite_role_layout_v2) {
    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: RoleEntity) {
        val roleNameBtn = holder.getView<MaterialButton>(R.id.roleNameBtn)
        roleNameBtn.text = item.role //角色名称
        if (getSelectedPosition() == holder.adapterPosition) {
            //选中状态切换
            roleNameBtn.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
            roleNameBtn.setStrokeColorResource(R.color.colorAccent)
        } else {
            roleNameBtn.setTextColor(ContextCompat.getColor(context, R.color.normalTextColor))
            roleNameBtn.setStrokeColorResource(R.color.lineColor)
        }

    }

    var mRole: String = ""
    /**
     * setRole only stores the string in mRole; convert styles rows by the selected position alone.
     */
    fun setRole(role: String) {
        this.mRole = role
    }
}
