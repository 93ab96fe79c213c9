/*
 * Shows a bottom popup where the user picks how the recitation text is displayed, with five
 * exclusive options and an OK button that reports the choice. Each option's click handler re-tints
 * all option buttons, swaps the demo picture and description, and stores its type code in
 * mShowType. OK dismisses the popup and passes that code to the listener. The custom option first
 * checks the cache, keyed by mId, mIsSys and mLanguage, for saved gaps; without any it dismisses
 * at once and calls onCustom instead of waiting for OK.
 */
package com.cymezo.scooterrecite.ui.recite.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.google.android.material.imageview.ShapeableImageView
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.util.CacheUtil
import com.cymezo.scooterrecite.util.trackEvent
import com.lxj.xpopup.core.BottomPopupView

/**
 * The popup is built only in code with its own constructor arguments, so the lint warning about
 * lacking the standard View constructors is suppressed; it cannot be inflated from XML.
 */
@SuppressLint("ViewConstructor")
class ChooseShowTypeDialog(
    context: Context,
    val mId: Int,
    val mIsSys: Int,
    val mLanguage: Int
) :
    BottomPopupView(context) {
    /**
     * Defaults to TYPE_NO_NEED, so pressing OK without touching an option reports 4; the initial
     * tint in onCreate must stay in step with this value.
     */
    private var mShowType: Int = TYPE_NO_NEED
    /**
     * Only one listener is held; setting it again replaces the old one, and while it is null both
     * callbacks are skipped.
     */
    var mListener: OnSelectedListener? = null
    /**
     * Passed as the first argument of every trackEvent call here, grouping this popup's events
     * together.
     */
    private var pageName = "背诵展现形式"

    /**
     * Integer codes handed to OnSelectedListener.onSelected; each one is written to mShowType by
     * exactly one option button.
     */
    companion object {
        const val TYPE_RANDOM = 1
        const val TYPE_INTERVAL = 2
        const val TYPE_FIRST_CHAR = 3
        const val TYPE_NO_NEED = 4
        const val TYPE_CUSTOM = 5
    }

    /**
     * The view ids looked up in onCreate must exist in this layout.
     */
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_choose_show_type_layout
    }

    /**
     * Registers all click handlers and sets the initial highlight.
     */
    override fun onCreate() {
        super.onCreate()

        findViewById<ShapeableImageView>(R.id.closeImg).setOnClickListener {
            dismiss()
        }

        // Dismisses before calling back, then reports whatever mShowType holds at that moment.
        findViewById<MaterialButton>(R.id.okBtn).setOnClickListener {
            dismiss()
            trackEvent(pageName,"选好了")

            mListener?.onSelected(mShowType)
        }

        // Colors are resolved once and captured by every handler below.
        val activeColor = ContextCompat.getColor(context, R.color.colorAccent)
        val inactiveColor = ContextCompat.getColor(context, R.color.greylight)
        val activeTextColor = ContextCompat.getColor(context, R.color.white)
        val inactiveTextColor = ContextCompat.getColor(context, R.color.normalTextColor)

        // Only the background is set here, highlighting the option that matches the default
        // mShowType; text colors keep their layout values until an option is tapped.
        findViewById<MaterialButton>(R.id.noShowBtn).backgroundTintList = ColorStateList.valueOf(activeColor)

        // Each option handler follows the same steps: active tint on its own button and inactive
        // on the other four, its own label in the active text color, demo image and description
        // replaced, and its code stored last. Adding an option means updating every handler's tint
        // lists.
        findViewById<MaterialButton>(R.id.randomShowBtn).setOnClickListener {
            trackEvent(pageName,"掏空展示")

            findViewById<MaterialButton>(R.id.randomShowBtn).backgroundTintList = ColorStateList.valueOf(activeColor)
            findViewById<MaterialButton>(R.id.intervalShowBtn).backgroundTintList = ColorStateList.valueOf(inactiveColor)
            findViewById<MaterialButton>(R.id.firstShowBtn).backgroundTintList = ColorStateList.valueOf(inactiveColor)
            findViewById<MaterialButton>(R.id.noShowBtn).backgroundTintList = ColorStateList.valueOf(inactiveColor)
            findViewById<MaterialButton>(R.id.customBtn).backgroundTintList = ColorStateList.valueOf(inactiveColor)

            findViewById<MaterialButton>(R.id.randomShowBtn).setTextColor(activeTextColor)
            findViewById<MaterialButton>(R.id.intervalShowBtn).setTextColor(inactiveTextColor)
            findViewById<MaterialButton>(R.id.firstShowBtn).setTextColor(inactiveTextColor)
            findViewById<MaterialButton>(R.id.noShowBtn).setTextColor(inactiveTextColor)
            findViewById<TextView>(R.id.editTaokongTv).setTextColor(inactiveTextColor)

            // The edit button belongs only to the custom option, so every other option hides it.
            findViewById<MaterialButton>(R.id.editTaokongBtn).visibility = View.GONE

            // A value of 1 picks the plain image resource; any other value picks the _en variant.
            if (mLanguage == 1) {
                findViewById<ImageView>(R.id.demoImg).setImageResource(R.mipmap.show1)
            } else {
                findViewById<ImageView>(R.id.demoImg).setImageResource(R.mipmap.show1_en)
            }
            findViewById<TextView>(R.id.describeTv).text = "随机掏空文字展示，适合初次背诵辅助记忆"

            mShowType = TYPE_RANDOM
        }

        // Same pattern as the random option, storing TYPE_INTERVAL.
        findViewById<MaterialButton>(R.id.intervalShowBtn).setOnClickListener {
            trackEvent(pageName,"隔句展示")


            findViewById<MaterialButton>(R.id.randomShowBtn).backgroundTintList = ColorStateList.valueOf(inactiveColor)
            findViewById<MaterialButton>(R.id.intervalShowBtn).backgroundTintList = ColorStateList.valueOf(activeColor)
            findViewById<MaterialButton>(R.id.firstShowBtn).backgroundTintList = ColorStateList.valueOf(inactiveColor)
            findViewById<MaterialButton>(R.id.noShowBtn).backgroundTintList = ColorStateList.valueOf(inactiveColor)
            findViewById<MaterialButton>(R.id.customBtn).backgroundTintList = ColorStateList.valueOf(inactiveColor)

            findViewById<MaterialButton>(R.id.randomShowBtn).setTextColor(inactiveTextColor)
            findViewById<MaterialButton>(R.id.intervalShowBtn).setTextColor(activeTextColor)
            findViewById<MaterialButton>(R.id.firstShowBtn).setTextColor(inactiveTextColor)
            findViewById<MaterialButton>(R.id.noShowBtn).setTextColor(inactiveTextColor)
            findViewById<TextView>(R.id.editTaokongTv).setTextColor(inactiveTextColor)

            findViewById<MaterialButton>(R.id.editTaokongBtn).visibility = View.GONE

            if (mLanguage == 1) {
                findViewById<ImageView>(R.id.demoImg).setImageResource(R.mipmap.show2)
            } else {
                findViewById<ImageView>(R.id.demoImg).setImageResource(R.mipmap.show2_en)
            }
            findViewById<TextView>(R.id.describeTv).text = "每隔一句空一句展示，适合巩固单句记忆"

            mShowType = TYPE_INTERVAL
        }

        // Same pattern, storing TYPE_FIRST_CHAR.
        findViewById<MaterialButton>(R.id.firstShowBtn).setOnClickListener {
            trackEvent(pageName,"首字展示")


            findViewById<MaterialButton>(R.id.randomShowBtn).backgroundTintList = ColorStateList.valueOf(inactiveColor)
            findViewById<MaterialButton>(R.id.intervalShowBtn).backgroundTintList = ColorStateList.valueOf(inactiveColor)
            findViewById<MaterialButton>(R.id.firstShowBtn).backgroundTintList = ColorStateList.valueOf(activeColor)
            findViewById<MaterialButton>(R.id.noShowBtn).backgroundTintList = ColorStateList.valueOf(inactiveColor)
            findViewById<MaterialButton>(R.id.customBtn).backgroundTintList = ColorStateList.valueOf(inactiveColor)

            findViewById<MaterialButton>(R.id.randomShowBtn).setTextColor(inactiveTextColor)
            findViewById<MaterialButton>(R.id.intervalShowBtn).setTextColor(inactiveTextColor)
            findViewById<MaterialButton>(R.id.firstShowBtn).setTextColor(activeTextColor)
            findViewById<MaterialButton>(R.id.noShowBtn).setTextColor(inactiveTextColor)
            findViewById<TextView>(R.id.editTaokongTv).setTextColor(inactiveTextColor)

            findViewById<MaterialButton>(R.id.editTaokongBtn).visibility = View.GONE

            if (mLanguage == 1) {
                findViewById<ImageView>(R.id.demoImg).setImageResource(R.mipmap.show3)
            } else {
                findViewById<ImageView>(R.id.demoImg).setImageResource(R.mipmap.show3_en)
            }
            findViewById<TextView>(R.id.describeTv).text = "只展示每句首个文字，适合巩固全文记忆"

            mShowType = TYPE_FIRST_CHAR
        }

        // Same pattern, storing TYPE_NO_NEED and matching the initial highlight.
        findViewById<MaterialButton>(R.id.noShowBtn).setOnClickListener {
            trackEvent(pageName,"无需展示")


            findViewById<MaterialButton>(R.id.randomShowBtn).backgroundTintList = ColorStateList.valueOf(inactiveColor)
            findViewById<MaterialButton>(R.id.intervalShowBtn).backgroundTintList = ColorStateList.valueOf(inactiveColor)
            findViewById<MaterialButton>(R.id.firstShowBtn).backgroundTintList = ColorStateList.valueOf(inactiveColor)
            findViewById<MaterialButton>(R.id.noShowBtn).backgroundTintList = ColorStateList.valueOf(activeColor)
            findViewById<MaterialButton>(R.id.customBtn).backgroundTintList = ColorStateList.valueOf(inactiveColor)

            findViewById<MaterialButton>(R.id.randomShowBtn).setTextColor(inactiveTextColor)
            findViewById<MaterialButton>(R.id.intervalShowBtn).setTextColor(inactiveTextColor)
            findViewById<MaterialButton>(R.id.firstShowBtn).setTextColor(inactiveTextColor)
            findViewById<MaterialButton>(R.id.noShowBtn).setTextColor(activeTextColor)
            findViewById<TextView>(R.id.editTaokongTv).setTextColor(inactiveTextColor)

            findViewById<MaterialButton>(R.id.editTaokongBtn).visibility = View.GONE

            if (mLanguage == 1) {
                findViewById<ImageView>(R.id.demoImg).setImageResource(R.mipmap.show4)
            } else {
                findViewById<ImageView>(R.id.demoImg).setImageResource(R.mipmap.show4_en)
            }
            findViewById<TextView>(R.id.describeTv).text = "不展示任何文字，适合检查全文记忆"

            mShowType = TYPE_NO_NEED
        }

        // Unlike the other handlers, this one may leave the popup at once, and its demo is an
        // animated GIF loaded through Glide.
        findViewById<MaterialButton>(R.id.customBtn).setOnClickListener {
            trackEvent(pageName,"自定义掏空展示")


            findViewById<MaterialButton>(R.id.randomShowBtn).backgroundTintList = ColorStateList.valueOf(inactiveColor)
            findViewById<MaterialButton>(R.id.intervalShowBtn).backgroundTintList = ColorStateList.valueOf(inactiveColor)
            findViewById<MaterialButton>(R.id.firstShowBtn).backgroundTintList = ColorStateList.valueOf(inactiveColor)
            findViewById<MaterialButton>(R.id.noShowBtn).backgroundTintList = ColorStateList.valueOf(inactiveColor)
            findViewById<MaterialButton>(R.id.customBtn).backgroundTintList = ColorStateList.valueOf(activeColor)

            findViewById<MaterialButton>(R.id.randomShowBtn).setTextColor(inactiveTextColor)
            findViewById<MaterialButton>(R.id.intervalShowBtn).setTextColor(inactiveTextColor)
            findViewById<MaterialButton>(R.id.firstShowBtn).setTextColor(inactiveTextColor)
            findViewById<MaterialButton>(R.id.noShowBtn).setTextColor(inactiveTextColor)
            // Here the editTaokongTv text takes the active color, and the four other option
            // buttons take the inactive one.
            findViewById<TextView>(R.id.editTaokongTv).setTextColor(activeTextColor)

            // Without saved custom gaps, go straight to editing them
            val gaps = CacheUtil.getCustomTaokongInfo(mId, mIsSys, mLanguage)
            // isNullOrEmpty treats a null result and an empty one alike. After dismiss and
            // onCustom the handler keeps running, so the GIF loads and mShowType becomes
            // TYPE_CUSTOM even though onSelected is not called on this path.
            if (gaps.isNullOrEmpty()) {
                dismiss()
                mListener?.onCustom()
            } else {
                // With saved gaps the user stays in the popup, can confirm with OK, or can edit
                // them through this button.
                findViewById<MaterialButton>(R.id.editTaokongBtn).visibility = View.VISIBLE
            }

            // The same 1-versus-other rule as the static images picks between the two GIF
            // resources.
            if (mLanguage == 1) {
                Glide.with(this)
                    .asGif()
                    .load(R.drawable.show5)
                    .into(findViewById<ImageView>(R.id.demoImg))
            } else {
                Glide.with(this)
                    .asGif()
                    .load(R.drawable.show5_en)
                    .into(findViewById<ImageView>(R.id.demoImg))
            }
            findViewById<TextView>(R.id.describeTv).text = "自定义掏空文字展示，适合非初次背诵辅助记忆"

            mShowType = TYPE_CUSTOM
        }

        // Visible only after the custom option found saved gaps; it leaves without calling
        // onSelected, just as the no-gaps path does.
        findViewById<MaterialButton>(R.id.editTaokongBtn).setOnClickListener {
            dismiss()
            mListener?.onCustom()
        }
    }

    /**
     * Runs the OK button's listener, which dismisses, records the event and reports the current
     * mShowType, TYPE_NO_NEED if nothing was tapped. That listener is attached in onCreate, so the
     * call only reports a choice after onCreate has run.
     */
    fun performOkClick() {
        findViewById<MaterialButton>(R.id.okBtn).performClick()
    }

    /**
     * onSelected comes only from OK with one of the companion codes; onCustom comes from the
     * custom option when no gaps are cached, or from the edit button. Both fire after dismiss.
     */
    interface OnSelectedListener {
        fun onSelected(type: Int)
        fun onCustom()
    }

    /**
     * Same effect as assigning mListener directly.
     */
    fun setOnSelectedListener(listener: OnSelectedListener) {
        mListener = listener
    }
}
