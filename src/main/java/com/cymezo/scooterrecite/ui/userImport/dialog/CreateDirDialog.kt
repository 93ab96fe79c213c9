/*
 * Shows a centred popup that asks for a directory name and hands any non-empty name to the
 * listener set through setClickListener. onCreate binds the cancel and confirm buttons and focuses
 * the name field. Confirm reads the field at the moment of the tap, so on empty input the popup
 * stays open for another try.
 */
package com.cymezo.scooterrecite.ui.userImport.dialog

import android.content.Context
import android.view.View
import android.widget.EditText
import com.google.android.material.button.MaterialButton
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.util.toast
import com.lxj.xpopup.core.CenterPopupView

class CreateDirDialog(context: Context) : CenterPopupView(context) {
    private var mListener: OnClickListener? = null
    private fun onCancelClick(view: View) {
        dismiss()
    }

    private fun onConfirmClick(view: View) {
        val title = findViewById<EditText>(R.id.dirNameEt).text.toString()
        // Only the empty string is rejected; a name of just spaces, such as "  ", is passed on
        // unchanged.
        if (title.isEmpty()) {
            toast("标题不能为空,请重新输入")
        } else {
            // The listener runs before dismiss, so it sees the popup still showing.
            mListener?.onConfirmClick(title)
            dismiss()
        }
    }

    override fun getImplLayoutId() = R.layout.dialog_create_dir

    override fun onCreate() {
        super.onCreate()
        val cancelBtn = findViewById<MaterialButton>(R.id.leftBtn)
        val confirmBtn = findViewById<MaterialButton>(R.id.rightBtn)
        cancelBtn.setOnClickListener { onCancelClick(it) }
        confirmBtn.setOnClickListener { onConfirmClick(it) }
        findViewById<EditText>(R.id.dirNameEt).requestFocus()
    }

    fun setClickListener(listener: OnClickListener) {
        mListener = listener
    }

    interface OnClickListener {
        fun onConfirmClick(title: String)
    }
}
