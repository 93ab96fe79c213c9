// Stand-in for XPopup (li-xiaojun, JitPack com.github.li-xiaojun:XPopup): not served by any registry here.
// Written from the app's callers.
package com.lxj.xpopup.core

import android.content.Context
import android.view.Gravity
import com.lxj.xpopup.util.XPopupUtils

/** A popup whose content sits in the middle of the screen, at most 80% of the app width by default. */
open class CenterPopupView(context: Context) : BasePopupView(context) {

    override fun getMaxWidth(): Int = (XPopupUtils.getAppWidth(context) * 0.8f).toInt()

    internal override fun contentLayoutParams(): LayoutParams =
        LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER)
}
