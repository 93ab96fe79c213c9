// Stand-in for XPopup (li-xiaojun, JitPack com.github.li-xiaojun:XPopup): not served by any registry here.
// Written from the app's callers.
package com.lxj.xpopup.core

import android.content.Context
import android.view.Gravity

/** A popup whose content spans the screen width at the bottom of the screen. */
open class BottomPopupView(context: Context) : BasePopupView(context) {

    /**
     * No drag-to-dismiss here, unlike XPopup's draggable BottomPopupView.
     */
    internal override fun contentLayoutParams(): LayoutParams =
        LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
}
