package com.cymezo.scooterrecite.ui.common.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import com.cymezo.scooterrecite.R
import com.lxj.xpopup.core.CenterPopupView

/**
 * A confirm dialog: a title, an optional message and two buttons. The left button shows [confirm]
 * and the right one [cancel]. Each button dismisses the dialog and then tells the listener, which
 * the callers give in one of the forms below.
 */
@SuppressLint("ViewConstructor")
class CustomDialog(
    context: Context,
    private val title: String? = "",
    private val content: String? = "",
    private val confirm: String? = "确定",
    private val cancel: String? = "取消"
) : CenterPopupView(context) {

    /**
     * The three listener forms are independent; a button calls every one that is set.
     */
    private var onClickListener: OnClickListener? = null
    private var customDialogListener: CustomDialogListener? = null
    private var customDialogCallback: CustomDialogCallback? = null

    override fun getImplLayoutId(): Int = R.layout.common_custom_dialog_layout

    override fun onCreate() {
        super.onCreate()
        setupDialog()
    }

    /** Puts the texts into the views; a title or message left empty is hidden. */
    fun setupDialog() {
        // Called before the layout exists, this returns early; onCreate runs it again.
        val titleTv = findViewById<TextView>(R.id.titleTv) ?: return
        val messageTv = findViewById<TextView>(R.id.messageTV)
        // A call with only content shows it as the title line.
        val head = if (title.isNullOrEmpty()) content else title
        val body = if (title.isNullOrEmpty()) "" else content
        titleTv.text = head
        titleTv.visibility = if (head.isNullOrEmpty()) View.GONE else View.VISIBLE
        messageTv.text = body
        messageTv.visibility = if (body.isNullOrEmpty()) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.leftBtn).apply {
            text = confirm
            setOnClickListener {
                // The dialog is dismissed before any listener runs.
                dismiss()
                onClickListener?.onConfirm()
                customDialogListener?.onConfirm()
                customDialogListener?.onLeftBtnClick()
                customDialogCallback?.onCancel()
                customDialogCallback?.onEndRecite()
            }
        }
        findViewById<TextView>(R.id.rightBtn).apply {
            text = cancel
            setOnClickListener {
                dismiss()
                onClickListener?.onCancel()
                customDialogListener?.onCancel()
                customDialogListener?.onRightBtnClick()
                customDialogCallback?.onConfirm()
                customDialogCallback?.onRestartRecite()
            }
        }
    }

    /**
     * Each form holds one listener; setting it again replaces the earlier one.
     */
    fun setClickListener(listener: OnClickListener) {
        onClickListener = listener
    }

    fun setClickListener(listener: CustomDialogListener) {
        customDialogListener = listener
    }

    fun setClickListener(listener: CustomDialogCallback) {
        customDialogCallback = listener
    }

    /** Left button: onConfirm, right button: onCancel. */
    interface OnClickListener {
        fun onConfirm()
        fun onCancel()
    }

    /** Left button: onConfirm and onLeftBtnClick; right button: onCancel and onRightBtnClick. */
    interface CustomDialogListener {
        fun onConfirm() {}
        fun onCancel() {}
        fun onLeftBtnClick() {}
        fun onRightBtnClick() {}
    }

    /**
     * For the recite screens' "keep going?" dialog (left "结束背诵", right "继续背诵"): left button
     * onCancel and onEndRecite, right button onConfirm and onRestartRecite.
     */
    interface CustomDialogCallback {
        fun onConfirm() {}
        fun onCancel() {}
        fun onRestartRecite() {}
        fun onEndRecite() {}
    }
}
