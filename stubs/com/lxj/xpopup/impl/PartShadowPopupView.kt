// Stand-in for XPopup (li-xiaojun, JitPack com.github.li-xiaojun:XPopup): not served by any registry here.
// Written from the app's callers.
package com.lxj.xpopup.impl

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import com.lxj.xpopup.core.BasePopupView

/**
 * A drop-down popup: it covers the screen only below the view given to XPopup.Builder.atView (the whole
 * screen without one), with its content spanning the width at the top of that area; the part above stays
 * usable.
 */
open class PartShadowPopupView(context: Context) : BasePopupView(context) {

    internal override fun contentLayoutParams(): LayoutParams =
        LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP)

    internal override fun overlayLayoutParams(root: ViewGroup): LayoutParams {
        val params = super.overlayLayoutParams(root)
        val anchor = popupInfo?.atView ?: return params
        val anchorPos = IntArray(2).also { anchor.getLocationInWindow(it) }
        val rootPos = IntArray(2).also { root.getLocationInWindow(it) }
        params.topMargin = (anchorPos[1] + anchor.height - rootPos[1]).coerceAtLeast(0)
        return params
    }
}
