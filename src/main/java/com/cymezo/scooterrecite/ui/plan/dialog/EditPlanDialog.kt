/*
 * Bottom sheet with cancel, edit and delete actions for a plan. onCreate wires each text view to a
 * handler that dismisses the popup, logs a tracking event under the shared page label, and, for
 * edit or delete, calls the listener. The listener has to be set before the user taps for its
 * callback to fire.
 */
package com.cymezo.scooterrecite.ui.plan.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.util.trackEvent
import com.lxj.xpopup.core.BottomPopupView

@SuppressLint("ViewConstructor")
class EditPlanDialog(
    context: Context) :
    BottomPopupView(context) {

    /**
     * Null by default, so a tap on edit or delete then only dismisses the popup and logs the
     * event.
     */
    var mlistener: OnClickListener? = null
    private var pageName = "计划页更多弹窗"

    private fun onCancelClick(view: View) {
        dismiss()
        trackEvent(pageName, "取消")
    }

    private fun onEditClick(view: View) {
        dismiss()
        mlistener?.onEdit()
        trackEvent(pageName, "编辑计划")
    }

    private fun onDeleteClick(view: View) {
        dismiss()
        // Unlike edit, the event is logged before the listener runs, so it is recorded even if
        // onDelete throws.
        trackEvent(pageName, "删除计划")
        mlistener?.onDelete()
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.cancelTv).setOnClickListener(::onCancelClick)
        findViewById<TextView>(R.id.editTv).setOnClickListener(::onEditClick)
        findViewById<TextView>(R.id.deleteTv).setOnClickListener(::onDeleteClick)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_edit_plan
    }

    fun setClickListener(listener: OnClickListener) {
        this.mlistener = listener
    }

    interface OnClickListener {
        fun onEdit()
        fun onDelete()
    }

}
