// Stand-in for XPopup (li-xiaojun, JitPack com.github.li-xiaojun:XPopup): not served by any registry here.
// Written from the app's callers.
package com.lxj.xpopup.core

import android.content.Context
import android.view.View

/** The flags a popup was built with (see XPopup.Builder). */
internal data class PopupInfo(
    var dismissOnBackPressed: Boolean = true,
    var dismissOnTouchOutside: Boolean = true,
    var hasShadowBg: Boolean = true,
    var moveUpToKeyboard: Boolean = true,
    var atView: View? = null,
    var context: Context? = null,
)
