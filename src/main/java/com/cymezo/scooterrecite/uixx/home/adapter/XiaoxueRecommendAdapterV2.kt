package com.cymezo.scooterrecite.uixx.home.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.baselib.base.adapter.BaseAdapter
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.RecommendDetail

/**
 * The recommended lists offered to children on the choose-content panel: a cover, the list's
 * title, and a tick on the chosen one.
 */
class XiaoxueRecommendAdapterV2 :
    BaseAdapter<RecommendDetail, BaseViewHolder>(R.layout.item_xiaoxue_user_import_layout) {

    override fun convert(holder: BaseViewHolder, item: RecommendDetail) {
        val imageView = holder.getView<ImageView>(R.id.backdropIv)
        Glide.with(imageView).load(item.img).into(imageView)
        holder.getView<TextView>(R.id.aliasTv).text = item.title
        // Only the row whose position equals the adapter's selected position shows the tick. Every
        // other row hides it, so a recycled row never keeps an old tick.
        holder.getView<ImageView>(R.id.choosedImg).visibility =
            if (getSelectedPosition() == holder.adapterPosition) View.VISIBLE else View.GONE
    }
}
