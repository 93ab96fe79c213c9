/*
 * Shows a bottom sheet with two ways to import into a directory and reports the user's choice to a
 * listener the caller supplies. The caller sets the listener with setClickListener before any tap.
 * onCreate wires the three image views. Each import choice dismisses the sheet before calling
 * back, while the close icon only dismisses.
 */
package com.cymezo.scooterrecite.ui.userImport.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.cymezo.scooterrecite.R
import com.lxj.xpopup.core.BottomPopupView

class ChooseImportTypeInDirDialog(context: Context) : BottomPopupView(context) {
    /**
     * Stays null until setClickListener is called; until then, taps still dismiss the sheet but
     * notify nobody.
     */
    private var mListener: OnClickListener? = null

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun onHandInputClick(view: View) {
        dismiss()
        mListener?.onHandInput()
    }

    private fun onCameraImportClick(view: View) {
        dismiss()
        mListener?.onCameraImport()
    }


    override fun getImplLayoutId() = R.layout.dialog_choose_import_type_dir

    override fun onCreate() {
        super.onCreate()

        findViewById<ImageView>(R.id.closeImg).setOnClickListener { onCloseClick(it) }
        findViewById<ImageView>(R.id.handInput).setOnClickListener { onHandInputClick(it) }
        findViewById<ImageView>(R.id.cameraImport).setOnClickListener { onCameraImportClick(it) }
    }

    fun setClickListener(listener: OnClickListener) {
        mListener = listener
    }

    interface OnClickListener {
        fun onHandInput()
        fun onCameraImport()
    }
}
