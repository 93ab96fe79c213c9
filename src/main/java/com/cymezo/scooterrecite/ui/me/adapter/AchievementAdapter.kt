package com.cymezo.scooterrecite.ui.me.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.Achievement

/** The medal grid: each medal's picture and title; medals not earned yet are shown faded. */
class AchievementAdapter : BaseQuickAdapter<Achievement, BaseViewHolder>(R.layout.item_achievement_layout) {

    override fun convert(holder: BaseViewHolder, item: Achievement) {
        holder.setText(R.id.achievementTitleTv, item.title)
        val img = holder.getView<ImageView>(R.id.achievementImg)
        Glide.with(img).load(item.completion_img).error(R.mipmap.achievement_default).into(img)
        img.alpha = if (item.has_got) 1f else 0.3f
    }
}
