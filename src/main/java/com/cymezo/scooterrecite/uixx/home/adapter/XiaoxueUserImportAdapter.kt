package com.cymezo.scooterrecite.uixx.home.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.baselib.base.adapter.BaseAdapter
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.ClassTextBean

/**
 * The user's own imported texts on the choose-content panel, by title, with a tick on the chosen
 * one.
 */
class XiaoxueUserImportAdapter :
    BaseAdapter<ClassTextBean, BaseViewHolder>(R.layout.item_xiaoxue_user_import_layout) {

    override fun convert(holder: BaseViewHolder, item: ClassTextBean) {
        // A null or empty main_title falls back to title.
        holder.getView<TextView>(R.id.aliasTv).text =
            if (item.main_title.isNullOrEmpty()) item.title else item.main_title
        // Set on every bind, either visible or gone, so a recycled row never keeps the previous
        // row's tick.
        holder.getView<ImageView>(R.id.choosedImg).visibility =
            if (getSelectedPosition() == holder.adapterPosition) View.VISIBLE else View.GONE
    }
}
