/*
 * A centered popup that shows a verification image and collects the code typed into codeEt.
 * onCreate wires the OK and close buttons and loads the image. A non-empty entry dismisses the
 * popup and then hands the text to the listener registered through setClickListener.
 */
package com.cymezo.scooterrecite.ui.home.dialog

import android.content.Context
import android.view.View
import com.bumptech.glide.Glide
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.util.toast
import com.lxj.xpopup.core.CenterPopupView
import kotlinx.android.synthetic.main.dialog_code_image_layout.view.*

class ImageCodeDialog constructor(context: Context, val image: String) : CenterPopupView(context) {

    private var listener: ClickListener? = null
    private fun handleOkClick(v: View) {
        // Only a zero-length entry is rejected: a toast is shown and the popup stays open, so
        // input made only of spaces still passes.
        if (codeEt.text.toString().isEmpty()){
            toast("请输入验证码")
            return
        }
        dismiss()
        // Runs after dismiss, so the listener gets the code while the popup is closing; with no
        // listener set, the code is dropped.
        listener?.onOkClick(codeEt.text.toString())
    }
    private fun handleCloseClick(v:View){
        dismiss()
    }

    override fun onCreate() {
        super.onCreate()
        okBtn.setOnClickListener { it ->
            handleOkClick(it)
        }
        closeImg.setOnClickListener {
            handleCloseClick(it)
        }
        // 将传入的图片字符串转换为位图后显示
        val bitmap = e.d.a.a.a.a.b(image)
        Glide.with(this).load(bitmap).into(codeImg)
    }

    interface ClickListener {
        /** 点击确定按钮，回传输入的验证码  */
        fun onOkClick(code:String)
    }

    /**
     * 设置按钮点击监听
     */
    fun setClickListener(listener: ClickListener) {
        this.listener = listener
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_code_image_layout
    }

}
