/*
 * Bottom sheet showing the fast-hear tips layout; it keeps no state, and the close image only
 * dismisses it.
 */
package com.cymezo.scooterrecite.ui.recite.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import com.google.android.material.imageview.ShapeableImageView
import com.cymezo.scooterrecite.R
import com.lxj.xpopup.core.BottomPopupView

/**
 * Only a Context constructor exists, so this view is built in code and not inflated from XML.
 */
@SuppressLint("ViewConstructor")
class FastHearTipsDialog(context: Context) : BottomPopupView(context) {
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_fast_hear_tips_layout
    }

    private fun onCloseClicked(view: View) {
        dismiss()
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<ShapeableImageView>(R.id.closeImg).setOnClickListener {
            onCloseClicked(it)
        }
    }
}
