/*
 * Binds each VersionsInfo into the import-list row: it loads the cover image from show_img and
 * sets the label to the version name plus a volume word (1 upper, 2 lower, 0 full). It shows the
 * check icon only on the row whose adapter position equals the base adapter's selected position.
 */
package com.cymezo.scooterrecite.uixx.home.adapter

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.baselib.base.adapter.BaseAdapter
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.VersionsInfo

class XiaoxueVersionAdapter :
    BaseAdapter<VersionsInfo, BaseViewHolder>(R.layout.item_xiaoxue_user_import_layout) {

    @SuppressLint("SetTextI18n", "CheckResult")
    override fun convert(holder: BaseViewHolder, item: VersionsInfo) {
        val imageView = holder.getView<ImageView>(R.id.backdropIv)
        val choosedImg = holder.getView<ImageView>(R.id.choosedImg)
        val aliasTv = holder.getView<TextView>(R.id.aliasTv)

        Glide.with(imageView).load(item.show_img)
            .into(imageView)

        // For a volume other than 0, 1 or 2, this code does not set the label.
        if (item.subject.volume == 1){
            aliasTv.text = "${item.version_name} 上册"
        }else if (item.subject.volume == 2){
            aliasTv.text = "${item.version_name} 下册"
        }else if (item.subject.volume == 0){
            aliasTv.text = "${item.version_name} 全册"
        }

        // 选中的条目显示勾选图标
        if (getSelectedPosition() == holder.adapterPosition) {
            choosedImg.visibility = View.VISIBLE
        } else {
            choosedImg.visibility = View.GONE
        }
    }

}
