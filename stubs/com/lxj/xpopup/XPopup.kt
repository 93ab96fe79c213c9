// Stand-in for XPopup (li-xiaojun, JitPack com.github.li-xiaojun:XPopup): not served by any registry here.
// Written from the app's callers.
package com.lxj.xpopup

import android.content.Context
import android.view.View
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.PopupInfo

/** Entry point: XPopup.Builder(context).<flags>.asCustom(popup).show(). */
class XPopup private constructor() {

    /** Collects the display flags for one popup; [asCustom] hands them to the popup. */
    class Builder(private val context: Context?) {
        private val info = PopupInfo()

        /** Whether the back key closes the popup (default true); when false the back key is swallowed. */
        fun dismissOnBackPressed(dismiss: Boolean): Builder = apply { info.dismissOnBackPressed = dismiss }

        /** Whether a tap outside the popup's content closes it (default true). */
        fun dismissOnTouchOutside(dismiss: Boolean): Builder = apply { info.dismissOnTouchOutside = dismiss }

        /** Whether the screen behind the popup is dimmed (default true). */
        fun hasShadowBg(hasShadowBg: Boolean): Builder = apply { info.hasShadowBg = hasShadowBg }

        /** The view a drop-down popup (PartShadowPopupView) opens below. */
        fun atView(view: View?): Builder = apply { info.atView = view }

        /** Whether the popup moves up above the soft keyboard when it opens (default true). */
        fun moveUpToKeyboard(moveUp: Boolean): Builder = apply { info.moveUpToKeyboard = moveUp }

        fun asCustom(popupView: BasePopupView): BasePopupView {
            popupView.popupInfo = info.copy(context = context)
            return popupView
        }
    }
}
