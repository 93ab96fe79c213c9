/*
 * Centered popup that shows how many items are waiting for review and offers to start them. The
 * count passed in appears as 有N篇内容待复习. The message line ends in a blue link that opens
 * GenerationRuleActivity. The OK button dismisses the popup and then calls the listener set
 * through setXiaoxueReviewClickListener.
 */
package com.cymezo.scooterrecite.uixx.home.dialog

import android.content.Context
import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.SpanUtils
import com.google.android.material.button.MaterialButton
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.ui.review.activity.GenerationRuleActivity
import com.lxj.xpopup.core.CenterPopupView

class XiaoxueReviewDialog(context: Context,num:Int) : CenterPopupView(context) {

    /**
     * Filled from the constructor argument in init, so it already holds the Int by the time
     * onCreate builds the text.
     */
    var num:Int? = null

    init {
        this.num = num
    }

    interface XiaoxueReviewClickListener {
        fun onXiaoxueReviewClick()
    }

    private var listener:XiaoxueReviewClickListener? = null

    fun setXiaoxueReviewClickListener(listener: XiaoxueReviewClickListener){
        this.listener = listener
    }

    /**
     * Set as the click span on the 查看生成规则 segment; onClick starts the activity with the popup's
     * context, and updateDrawState paints the link text blue.
     */
    val generationRulesClickListener: ClickableSpan =
        object : ClickableSpan() {
            override fun onClick(widget: View) {
                GenerationRuleActivity.start(this@XiaoxueReviewDialog.context)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.BLUE
            }
        }

    override fun onCreate() {
        super.onCreate()
        // For num = 3 the three appended pieces read 有3篇内容待复习.
        SpanUtils.with(findViewById<TextView>(R.id.textViewNum))
            .append("有")
            .append(num.toString())
            .append("篇内容待复习")
            .create()

        SpanUtils.with(findViewById<TextView>(R.id.message))
            .append("温故知新，可以为师矣 —— 孔子\n")
            .append("查看生成规则").setClickSpan(generationRulesClickListener)
            .create()


        findViewById<ImageView>(R.id.closeImg).setOnClickListener {
            //关闭弹窗
            dismiss()
        }

        findViewById<MaterialButton>(R.id.okBtn).setOnClickListener {
            dismiss()
            listener?.onXiaoxueReviewClick()
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.xiaoxue_review_dialog
    }
}
