/*
 * Shows a bottom sheet with three share targets for claiming a membership. Each target logs its
 * own event label, dismisses the sheet, then calls the single registered listener with no
 * argument, so the listener cannot tell which target was chosen. Cancel only dismisses, without
 * logging or notifying.
 */
package com.cymezo.scooterrecite.ui.home.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.util.trackEvent
import com.lxj.xpopup.core.BottomPopupView

@SuppressLint("ViewConstructor")
class ShareForVipDialog(context: Context) : BottomPopupView(context) {

    val pageName: String = "免费领会员页"

    override fun getImplLayoutId(): Int = R.layout.dialog_share_for_vip

    /**
     * While this is null, taps on a target still log and dismiss but trigger nothing else.
     */
    var mListener: OnShareClickLisetener? = null

    override fun onCreate() {
        super.onCreate()
        findViewById<ConstraintLayout>(R.id.shareGuimiLayout).setOnClickListener { onGuimiClick(it) }
        findViewById<ConstraintLayout>(R.id.shareTongxueLayout).setOnClickListener { onTongxueClick(it) }
        findViewById<ConstraintLayout>(R.id.shareXionxdiLayout).setOnClickListener { onXiongdiClick(it) }
        findViewById<TextView>(R.id.cancelTv).setOnClickListener { onCancelClick(it) }
    }

    private fun onGuimiClick(view: View) {
        trackEvent(pageName, "喊闺蜜")
        dismiss()
        mListener?.onClick()
    }

    private fun onTongxueClick(view: View) {
        trackEvent(pageName, "同学群")
        dismiss()
        mListener?.onClick()
    }

    private fun onXiongdiClick(view: View) {
        trackEvent(pageName, "喊兄弟")
        dismiss()
        mListener?.onClick()
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    fun setOnShareClickListener(listener: OnShareClickLisetener) {
        this.mListener = listener
    }

    /**
     * Being a fun interface, it can be passed as a lambda, as in setOnShareClickListener { ... }.
     */
    fun interface OnShareClickLisetener {
        fun onClick()
    }
}
