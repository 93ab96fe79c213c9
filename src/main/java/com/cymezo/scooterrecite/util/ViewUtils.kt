/*
 * Two view helpers: one inflates a list footer whose text has a tappable span that opens the
 * customer dialog in a popup, the other changes a RecyclerView's fling speed cap by writing its
 * private field through reflection.
 */
package com.cymezo.scooterrecite.util

import android.content.Context
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.SpanUtils
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.ui.home.dialog.CustomerDialog
import com.lxj.xpopup.XPopup

fun Context.footerView(): View {
    // Inflated with no parent, so the caller must attach the returned view itself.
    val view = LayoutInflater.from(this)
        .inflate(R.layout.text_class_list_bottom_layout, null)
    // The middle part of the text opens the customer dialog when tapped
    SpanUtils.with(view.findViewById<TextView>(R.id.bottom_tv))
        .append("到底啦！没有找到需要的内容？\n戳我")
        .append("联系产品经理").setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // this@footerView is the receiving Context, not the span.
                val customerDialog = CustomerDialog(this@footerView)
                XPopup.Builder(this@footerView)
                    .asCustom(customerDialog)
                    .show()
            }

        })
        .append("，立马安排！").create();
    return view
}

fun RecyclerView.setMaxFlingVelocity(velocity: Int) {
    try {
        // The field is looked up on the runtime class only.
        val field =
            javaClass.getDeclaredField("mMaxFlingVelocity")
        field.setAccessible(true)
        field.set(this, velocity)
    } catch (e: Exception) {
        // Any lookup or write failure is only printed, and the old cap stays in place.
        e.printStackTrace()
    }

}
