/*
 * Fast-read tips bottom sheet whose illustration is an animated GIF loaded in onCreate after the
 * close control is wired.
 */
package com.cymezo.scooterrecite.ui.recite.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import com.cymezo.scooterrecite.R
import com.lxj.xpopup.core.BottomPopupView

/**
 * Bottom sheet with tips and an illustration; closing only calls dismiss().
 */
@SuppressLint("ViewConstructor")
class FastReadTipsDialog(context: Context) : BottomPopupView(context) {
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_fast_read_tips_layout
    }

    private fun onCloseClicked(view: View) {
        dismiss()
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<ShapeableImageView>(R.id.closeImg).setOnClickListener {
            onCloseClicked(it)
        }
        // Glide is bound to this view, so the load follows the lifecycle of its host; asGif
        // decodes the drawable as an animation rather than a still image.
        Glide.with(this).asGif().load(R.drawable.read_tips)
            .into(findViewById<ImageView>(R.id.readTipsImg))
    }
}
