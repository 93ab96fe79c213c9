/*
 * On a long press, flips the stored boy/girl role flag, loads the matching GIF into the mountain
 * view's role image and notifies its change listener. Glide loads asynchronously, so the listener
 * is told before the new image appears. The GIF is stopped once it is set, so it stays still.
 */
package com.cymezo.scooterrecite.view

import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.util.SettingStore

internal class LongClickToggleListener(private val mountainView: MountainView) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        SettingStore.isGirl = !SettingStore.isGirl
        val roleImgSrc = if (SettingStore.isGirl) R.drawable.girl_animation else R.drawable.boy_animation
        Glide.with(mountainView).asGif().load(roleImgSrc).into(object : SimpleTarget<GifDrawable>() {
            override fun onResourceReady(resource: GifDrawable, transition: Transition<in GifDrawable?>?) {
                mountainView.mRoleImg?.setImageDrawable(resource)
                //gif初始不播放
                (mountainView.mRoleImg?.drawable as GifDrawable).stop()
            }
        })
        mountainView.mListener?.onChange()
        // Returning false leaves the long press unconsumed.
        return false
    }

}
