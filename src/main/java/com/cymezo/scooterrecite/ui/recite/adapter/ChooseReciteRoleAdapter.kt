/*
 * Binds each RoleEntity into a role-choice row that shows the role name and its sentence count. It
 * styles the row as chosen or not by comparing the adapter's selected position with the row's own
 * position. The chosen row gets a blue check, white text and a filled background; every other row
 * gets an empty check box, normal text colors and a light grey outlined background.
 */
package com.cymezo.scooterrecite.ui.recite.adapter

import android.annotation.SuppressLint
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.baselib.base.adapter.BaseAdapter
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.RoleEntity

//选择背诵角色
class ChooseReciteRoleAdapter :
    BaseAdapter<RoleEntity, BaseViewHolder>(R.layout.item_choose_recite_role_layout) {
    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: RoleEntity) {
        val checkIv = holder.getView<ImageView>(R.id.checkIv)
        val roleNameTv = holder.getView<TextView>(R.id.roleNameTv)
        val sentenceNumTv = holder.getView<TextView>(R.id.sentenceNumTv)
        roleNameTv.text = item.role //角色名称
        // For a sentence_total of 12 the count reads 共12句.
        sentenceNumTv.text = "共" + item.sentence_total + "句" //句子数量
        // Both branches set the icon, the check background, both text colors and the row
        // background, so a recycled row never keeps another row's chosen look.
        if (getSelectedPosition() == holder.adapterPosition) {
            //选中状态切换
            checkIv.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.check_blue))
            checkIv.background =
                ContextCompat.getDrawable(context, R.drawable.bg_checkbox_white) //底部白色
            roleNameTv.setTextColor(ContextCompat.getColor(context, R.color.white))
            holder.itemView.background =
                ContextCompat.getDrawable(context, R.drawable.bg_corner_normal_button)
            sentenceNumTv.setTextColor(ContextCompat.getColor(context, R.color.white))
        } else {
            checkIv.setImageDrawable(null)
            roleNameTv.setTextColor(ContextCompat.getColor(context, R.color.normalTextColor))
            sentenceNumTv.setTextColor(ContextCompat.getColor(context, R.color.normalLightTextColor))
            checkIv.background =
                ContextCompat.getDrawable(context, R.drawable.bg_checkbox_unchecked)
            holder.itemView.background =
                ContextCompat.getDrawable(context, R.drawable.bg_corner_stroke_lightgrey_4dp)
        }
    }
}
