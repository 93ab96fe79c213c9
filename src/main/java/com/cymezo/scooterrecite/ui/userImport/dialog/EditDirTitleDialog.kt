/*
 * Shows a centred popup for renaming a directory, built on the same layout as CreateDirDialog and
 * differing only in the title text set in onCreate. Confirm passes a non-empty name to the
 * listener and then dismisses. An empty field shows a toast and keeps the popup open.
 */
package com.cymezo.scooterrecite.ui.userImport.dialog

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.util.toast
import com.lxj.xpopup.core.CenterPopupView

class EditDirTitleDialog(context: Context) : CenterPopupView(context) {
    private var mListener: OnClickListener? = null
    private fun onCancelClick(view: View) {
        dismiss()
    }

    private fun onConfirmClick(view: View) {
        // Nothing here pre-fills the current name, so the caller receives only what the user
        // typed.
        val title = findViewById<EditText>(R.id.dirNameEt).text.toString()
        if (title.isEmpty()) {
            toast("标题不能为空,请重新输入")
        } else {
            mListener?.onConfirmClick(title)
            dismiss()
        }
    }

    /**
     * Reuses dialog_create_dir, so the view ids looked up in onCreate must stay in step with that
     * layout.
     */
    override fun getImplLayoutId() = R.layout.dialog_create_dir

    override fun onCreate() {
        super.onCreate()
        val cancelBtn = findViewById<MaterialButton>(R.id.leftBtn)
        val confirmBtn = findViewById<MaterialButton>(R.id.rightBtn)
        cancelBtn.setOnClickListener { onCancelClick(it) }
        confirmBtn.setOnClickListener { onConfirmClick(it) }
        findViewById<TextView>(R.id.titleTv).text = "编辑标题"
        findViewById<EditText>(R.id.dirNameEt).requestFocus()
    }

    fun setClickListener(listener: OnClickListener) {
        mListener = listener
    }

    interface OnClickListener {
        fun onConfirmClick(title: String)
    }
}
