/*
 * Centered popup with a single tappable text that dismisses the popup and then notifies the
 * registered listener.
 */
package com.cymezo.scooterrecite.uixx.home.dialog

import android.content.Context
import android.widget.TextView
import com.cymezo.scooterrecite.R
import com.lxj.xpopup.core.CenterPopupView

class XiaoxueImportDialog(context: Context): CenterPopupView(context) {

    private var mListener: XiaoxueImportClickListener?=null
    override fun getImplLayoutId(): Int {
        return R.layout.xiaoxue_import_dialog
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.textViewKnow).setOnClickListener {
            dismiss()
            // Runs after dismiss; with no listener set, the tap only closes the popup.
            mListener?.onXiaoxueImportClick()
        }
    }

    interface XiaoxueImportClickListener{
        fun onXiaoxueImportClick()
    }

    fun setXiaoxueImportClickListener(listener:XiaoxueImportClickListener){
        this.mListener = listener
    }
}
