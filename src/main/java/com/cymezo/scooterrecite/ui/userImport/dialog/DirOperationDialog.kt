/*
 * Shows a bottom sheet of edit and delete actions for one UserChapter, with the chapter's name as
 * its title. Each action dismisses the sheet first and then calls the listener. The listener can
 * be set through setOnOperateClickListener or assigned directly, because mlistener is public.
 * Cancel only dismisses.
 */
package com.cymezo.scooterrecite.ui.userImport.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.UserChapter
import com.lxj.xpopup.core.BottomPopupView

@SuppressLint("ViewConstructor")
class DirOperationDialog(context: Context, val userChapter: UserChapter) : BottomPopupView(context) {
    var mlistener: OnClickListener? = null
    private fun onCancelClick(view: View) {
        dismiss()
    }

    private fun onEditClick(view: View) {
        dismiss()
        mlistener?.onEdit()
    }

    private fun onDeleteClick(view: View) {
        dismiss()
        mlistener?.onDelete()
    }

    override fun getImplLayoutId() = R.layout.dialog_dir_operation

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.titleTv).text = userChapter.name
        findViewById<TextView>(R.id.cancelTv).setOnClickListener { onCancelClick(it) }
        findViewById<TextView>(R.id.editTv).setOnClickListener { onEditClick(it) }
        findViewById<TextView>(R.id.deleteTv).setOnClickListener { onDeleteClick(it) }
    }

    fun setOnOperateClickListener(listener: OnClickListener) {
        mlistener = listener
    }

    interface OnClickListener {
        fun onEdit()
        fun onDelete()
    }

}
