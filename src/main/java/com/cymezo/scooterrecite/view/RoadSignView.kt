/*
 * A RelativeLayout that inflates a road-sign layout into itself when constructed and offers
 * setters for the sign image, its text and text color, two lock-state icons, a shake of the text,
 * and a shared click listener. Each setter finds its child by id on every call, so each depends on
 * the inflated layout holding that id. Passing true to setHasCompleted or setHasReview shows
 * roadsign_unclock and hides roadsign_clock; passing false does the reverse.
 */
package com.cymezo.scooterrecite.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.cymezo.scooterrecite.R

class RoadSignView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    init {
        initView()
    }

    fun initView() {
        // Inflating with this as the root attaches the layout's children directly under this view,
        // which is how the setters' findViewById calls reach them.
        LayoutInflater.from(context).inflate(R.layout.view_roadsign, this)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    fun setHasCompleted(completed: Boolean) {
        // INVISIBLE rather than GONE keeps the hidden icon's space, so the layout does not shift
        // when the state flips.
        if (completed) {
            findViewById<ImageView>(R.id.roadsign_unclock).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.roadsign_clock).visibility = View.INVISIBLE
        } else {
            findViewById<ImageView>(R.id.roadsign_unclock).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.roadsign_clock).visibility = View.VISIBLE
        }
    }
    @SuppressLint("UseCompatLoadingForDrawables")
    fun setHasReview(review: Boolean) {
        if (review) {
            findViewById<ImageView>(R.id.roadsign_unclock).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.roadsign_clock).visibility = View.INVISIBLE
        } else {
            findViewById<ImageView>(R.id.roadsign_unclock).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.roadsign_clock).visibility = View.VISIBLE
        }
    }

    fun setRoadSignImage(resId: Int) {
        // Glide loads the resource into the ImageView asynchronously and ties the request to that
        // view.
        Glide.with(findViewById<ImageView>(R.id.roadsign))
            .load(resId)
            .into(findViewById<ImageView>(R.id.roadsign))
    }

    fun setRoadSignText(text: String?) {
        // Returns early when the layout has no roadsign_text view.
        findViewById<TextView>(R.id.roadsign_text) ?: return
        findViewById<TextView>(R.id.roadsign_text).setText(text)
    }
    fun setRoadSignTextColor(color:Int){
        findViewById<TextView>(R.id.roadsign_text).setTextColor(color)
    }
    fun setRoadUnlockVisibility(visibility: Int) {
        // Changes only the clock icon; roadsign_unclock keeps whatever visibility it was last
        // given.
        findViewById<ImageView>(R.id.roadsign_clock).visibility = visibility
    }
    // Shakes the sign text horizontally around fromX; toX, toY and time are not used.
    fun setRotateAnimation(fromX:Float,toX:Float,fromY:Float,toY:Float,time:Long){
        Log.d("RoadSignView","setMicAnimation")
        // CycleInterpolator(2f) swings the offset sinusoidally through two full cycles in 300 ms,
        // so fromX 0 moves the text between -10 and +10 pixels and ends back at 0.
        val translateAnimation=TranslateAnimation(fromX,fromX+10,fromY,fromY)
        translateAnimation.interpolator=CycleInterpolator(2f)
        translateAnimation.duration=300
        findViewById<TextView>(R.id.roadsign_text).startAnimation(translateAnimation)
    }

    fun setWordClickListener(v: OnClickListener) {
        // One listener is set on three views, so a tap on the clock icon, the text or clickView
        // runs the same handler.
        findViewById<ImageView>(R.id.roadsign_clock).setOnClickListener(v)
        findViewById<TextView>(R.id.roadsign_text).setOnClickListener(v)
        findViewById<View>(R.id.clickView).setOnClickListener(v)
    }
}
