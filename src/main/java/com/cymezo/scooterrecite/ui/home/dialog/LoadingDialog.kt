/*
 * A centered popup that plays an animated APNG read from the asset loading.png, under an optional
 * caption. mTitle is public and read only in onCreate, so a change made before the popup is
 * created still shows.
 */
package com.cymezo.scooterrecite.ui.home.dialog

import android.annotation.SuppressLint
import android.content.Context
import com.github.penfeizhou.animation.apng.APNGDrawable
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.cymezo.scooterrecite.R
import com.lxj.xpopup.core.CenterPopupView
import kotlinx.android.synthetic.main.common_dialog_loading.view.*

@SuppressLint("ViewConstructor")
class LoadingDialog constructor(context: Context, title: String) : CenterPopupView(context) {

    var mTitle: String = title

    override fun onCreate() {
        // An empty title leaves the text that the layout gives titileTv.
        if(mTitle.isNotEmpty()){
            titileTv.text = mTitle;
        }

        val ais = AssetStreamLoader(context, "loading.png")
        val drawable = APNGDrawable(ais)
        loadingImg.setImageDrawable(drawable)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.common_dialog_loading
    }

}
