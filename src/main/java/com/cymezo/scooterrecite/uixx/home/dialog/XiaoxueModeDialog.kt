/*
 * Shows a centered popup from the xiaoxue_mode_dialog layout. Its close icon and OK button both
 * call CacheUtil.setFirstChildMode(true) and dismiss it, and only OK then notifies the registered
 * listener.
 */
package com.cymezo.scooterrecite.uixx.home.dialog

import android.content.Context
import android.widget.ImageView
import com.google.android.material.button.MaterialButton
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.util.CacheUtil
import com.lxj.xpopup.core.CenterPopupView

class XiaoxueModeDialog(context: Context) : CenterPopupView(context) {

    interface XiaoxueModeClickListener {
        fun onXiaoxueModeClick()
    }

    /**
     * Null until setXiaoxueModeClickListener runs; OK then still dismisses and stores the flag,
     * but nothing is notified.
     */
    private var listener:XiaoxueModeClickListener? = null

    fun setXiaoxueModeClickListener(listener: XiaoxueModeClickListener){
        this.listener = listener
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.closeImg).setOnClickListener {
            //关闭弹窗
            CacheUtil.setFirstChildMode(true)
            dismiss()
        }

        findViewById<MaterialButton>(R.id.okBtn).setOnClickListener {
            //打开小学模式
            dismiss()
            CacheUtil.setFirstChildMode(true)
            listener?.onXiaoxueModeClick()
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.xiaoxue_mode_dialog
    }
}
