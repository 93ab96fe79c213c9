/*
 * A centred pop-up that shows one coupon's title and description. The close icon only dismisses.
 * The OK image dismisses and then opens VipMallActivity. Both paths go through onDismiss, which
 * calls the optional listener. The list constructor needs a non-empty list, because first() throws
 * on an empty one.
 */
package com.cymezo.scooterrecite.ui.home.dialog

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.PopCoupon
import com.cymezo.scooterrecite.ui.vipmall.activity.VipMallActivity
import com.lxj.xpopup.core.CenterPopupView

class CouponDialog(context: Context, val couponResponse: PopCoupon) :
        CenterPopupView(context) {

    /** The pop-ups endpoint sends a list of coupons; the dialog shows the first one. */
    constructor(context: Context, coupons: List<PopCoupon>) : this(context, coupons.first())

    private var mListener: ClickListener? = null

    override fun onCreate() {
        super.onCreate()

        findViewById<TextView>(R.id.titleTv).text = couponResponse.title
        findViewById<TextView>(R.id.descriptionTv).text = couponResponse.description

        findViewById<ImageView>(R.id.closeImg).setOnClickListener {
            dismiss()
        }

        findViewById<ImageView>(R.id.okImg).setOnClickListener {
            // Dismissing first means the listener fires even when the user goes on to the mall
            // screen.
            dismiss()
            context.startActivity(Intent(context, VipMallActivity::class.java))
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_coupon_layout
    }

    /**
     * The listener runs before the base popup's own dismiss handling.
     */
    override fun onDismiss() {
        mListener?.onDismiss()

        super.onDismiss()
    }

    fun setClickListener(listener: ClickListener) {
        mListener = listener
    }

    fun interface ClickListener {
        fun onDismiss()
    }

}
