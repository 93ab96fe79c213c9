package com.cymezo.scooterrecite.ui.recite.dialog

import android.content.Context
import android.view.View
import com.google.android.material.button.MaterialButton
import com.cymezo.scooterrecite.R
import com.lxj.xpopup.core.CenterPopupView

/**
 * Centered popup asking whether to end the recitation; both buttons notify the listener and then
 * call dismiss(), so the popup never stays open after a choice.
 */
class EndReciteDialog(context: Context) : CenterPopupView(context) {

    var mlistener: OnClickListener? = null

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_end_recite_layout
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<MaterialButton>(R.id.endReciteBtn).setOnClickListener {
            onEndClicked(it)
        }
        findViewById<MaterialButton>(R.id.continueBtn).setOnClickListener {
            onContinueClicked(it)
        }
    }

    private fun onEndClicked(view: View) {
        // Listener is optional; with none set the button still calls dismiss().
        mlistener?.onEnd()
        dismiss()
    }

    private fun onContinueClicked(view: View) {
        mlistener?.onContinue()
        dismiss()
    }

    interface OnClickListener {
        fun onEnd()
        fun onContinue()
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    fun setClickListener(listener: OnClickListener){
        this.mlistener = listener
    }
}
