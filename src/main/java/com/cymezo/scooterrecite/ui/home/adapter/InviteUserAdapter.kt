package com.cymezo.scooterrecite.ui.home.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.config.Config
import com.cymezo.scooterrecite.model.bean.InvitedUsers

/** The three invite slots: an invited user's avatar and name, or an empty slot ("待邀请"). */
class InviteUserAdapter : BaseQuickAdapter<InvitedUsers, BaseViewHolder>(R.layout.item_invite_user_layout) {

    override fun convert(holder: BaseViewHolder, item: InvitedUsers) {
        holder.setText(R.id.inviteUserNameTv, item.nickname ?: "待邀请")
        val img = holder.getView<ImageView>(R.id.inviteUserHeadImg)
        if (item.avatar == null) {
            img.setImageResource(R.mipmap.head_default)
        } else {
            Glide.with(img).load(Config.BASE_URL + item.avatar).error(R.mipmap.head_default).into(img)
        }
    }
}
