/*
 * Shows a bottom popup for one imported text with options to recite it, edit it, delete it or
 * cancel. Each action dismisses the popup first. Recite and edit open an activity only when the
 * bean has an id. Delete is passed to a listener that must be set before the button is tapped.
 */
package com.cymezo.scooterrecite.ui.home.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.ClassTextBean
import com.cymezo.scooterrecite.ui.recite.activity.EditClassTextActivity
import com.cymezo.scooterrecite.ui.recite.activity.ReciteMainActivityNew
import com.lxj.xpopup.core.BottomPopupView

@SuppressLint("ViewConstructor")
class OpenImportContentDialog(context: Context, classBean: ClassTextBean) : BottomPopupView(context) {
    private val mClassText: ClassTextBean = classBean

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.titleTv).text = mClassText.title

        findViewById<TextView>(R.id.cancelTv).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.startReciteTv).setOnClickListener {
            dismiss()
            // With a null id the popup just closes and no screen opens.
            mClassText.id?.let { id -> ReciteMainActivityNew.start(context, id, 0) }
        }
        findViewById<TextView>(R.id.editTv).setOnClickListener {
            dismiss()
            mClassText.id?.let { EditClassTextActivity.start(context, it) }
        }
        findViewById<TextView>(R.id.deleteTv).setOnClickListener {
            dismiss()
            // The popup does no deletion itself; with no listener set, the tap only closes it.
            mlistener?.onDelete()
        }
    }

    var mlistener: OnDeleteClickListener? = null

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_open_import_content_layout
    }

    interface OnDeleteClickListener {
        fun onDelete()
    }

    fun setOnDeleteClickListener(listener: OnDeleteClickListener) {
        mlistener = listener
    }

}
