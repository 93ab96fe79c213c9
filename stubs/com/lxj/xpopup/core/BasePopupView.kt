// Stand-in for XPopup (li-xiaojun, JitPack com.github.li-xiaojun:XPopup): not served by any registry here.
// Written from the app's callers.
package com.lxj.xpopup.core

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * A popup shown as an overlay over the Activity's content (android.R.id.content): the popup itself is a
 * full-size FrameLayout (dimmed when hasShadowBg) holding a content frame, into which the layout of
 * [getImplLayoutId] is inflated on the first [show]; [onCreate] then runs once. Subclasses place the
 * content frame (centred, at the bottom, below an anchor). [dismiss] removes the overlay and calls
 * [onDismiss]; it can be shown again. The back key and a tap outside the content dismiss it unless
 * switched off in XPopup.Builder. When the Activity is destroyed the popup is removed and [onDestroy]
 * runs. Being a View, the popup finds its content's views with findViewById.
 */
abstract class BasePopupView(context: Context) : FrameLayout(context) {

    internal var popupInfo: PopupInfo? = null

    private val info: PopupInfo get() = popupInfo ?: PopupInfo().also { popupInfo = it }

    /** Holds the inflated layout; sized by [getMaxWidth]/[getMaxHeight]/[getPopupHeight]. */
    internal val contentFrame: FrameLayout = ContentFrame(context)

    private var created = false
    private var showing = false
    private var backCallback: OnBackPressedCallback? = null
    private var observedLifecycle: Lifecycle? = null
    private var touchStartedOutside = false

    private val lifecycleObserver = object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            if (event != Lifecycle.Event.ON_DESTROY) return
            source.lifecycle.removeObserver(this)
            observedLifecycle = null
            if (showing) detach()
            onDestroy()
        }
    }

    init {
        isClickable = true
        isFocusable = true
        isFocusableInTouchMode = true
        addView(contentFrame)
        setOnApplyWindowInsetsListener { _, insets ->
            val imeBottom = if (Build.VERSION.SDK_INT >= 30) insets.getInsets(WindowInsets.Type.ime()).bottom else 0
            setPadding(0, 0, 0, if (info.moveUpToKeyboard) imeBottom else 0)
            insets
        }
    }

    /** True while the popup is on screen. */
    val isShow: Boolean get() = showing

    /** Layout resource of the popup's content. */
    protected open fun getImplLayoutId(): Int = 0

    /** Largest width in px of the content, 0 for no limit. */
    protected open fun getMaxWidth(): Int = 0

    /** Largest height in px of the content, 0 for no limit. */
    protected open fun getMaxHeight(): Int = 0

    /** Fixed height in px of the content, 0 to let the content decide. */
    protected open fun getPopupHeight(): Int = 0

    /** Runs once, after the content is inflated on the first [show]. */
    protected open fun onCreate() {}

    /** Runs after each [dismiss]. */
    protected open fun onDismiss() {}

    /** Runs when the hosting Activity is destroyed. */
    protected open fun onDestroy() {}

    /** Where the content frame goes inside the overlay (centred unless a popup kind says otherwise). */
    internal open fun contentLayoutParams(): LayoutParams =
        LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER)

    /** Layout params of the overlay inside the Activity's content view. */
    internal open fun overlayLayoutParams(root: ViewGroup): LayoutParams =
        LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

    /**
     * Here the popup appears and goes at once with no animation, while XPopup animates it in and
     * out.
     */
    fun show(): BasePopupView {
        if (showing) return this
        val activity = findActivity(context) ?: findActivity(popupInfo?.context) ?: return this
        if (activity.isFinishing || activity.isDestroyed) return this
        val root = activity.findViewById<ViewGroup>(android.R.id.content)
            ?: activity.window.decorView as ViewGroup

        if (!created) {
            val layoutId = getImplLayoutId()
            if (layoutId != 0) {
                contentFrame.addView(LayoutInflater.from(context).inflate(layoutId, contentFrame, false))
            }
        }
        contentFrame.layoutParams = contentLayoutParams()
        setBackgroundColor(if (info.hasShadowBg) SHADOW_COLOR else Color.TRANSPARENT)
        (parent as? ViewGroup)?.removeView(this)
        root.addView(this, overlayLayoutParams(root))
        showing = true
        registerBackHandler(activity)
        observeLifecycle(activity)
        requestFocus()
        if (!created) {
            created = true
            onCreate()
        }
        return this
    }

    fun dismiss() {
        if (!showing) return
        detach()
        // Here this runs at once, while XPopup calls onDismiss only after its dismiss animation
        // ends.
        onDismiss()
    }

    private fun detach() {
        showing = false
        backCallback?.remove()
        backCallback = null
        findFocus()?.let { focused ->
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(focused.windowToken, 0)
        }
        (parent as? ViewGroup)?.removeView(this)
    }

    private fun onBackKey() {
        if (info.dismissOnBackPressed) dismiss()
    }

    private fun registerBackHandler(activity: Activity) {
        if (activity is ComponentActivity) {
            val callback = object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() = onBackKey()
            }
            activity.onBackPressedDispatcher.addCallback(callback)
            backCallback = callback
        }
    }

    private fun observeLifecycle(activity: Activity) {
        val lifecycle = (activity as? LifecycleOwner)?.lifecycle ?: return
        if (observedLifecycle === lifecycle) return
        observedLifecycle?.removeObserver(lifecycleObserver)
        observedLifecycle = lifecycle
        lifecycle.addObserver(lifecycleObserver)
    }

    /** The back key, for Activities without an OnBackPressedDispatcher (the popup holds focus). */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK && showing && backCallback == null) {
            if (event.action == KeyEvent.ACTION_UP) onBackKey()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val outside = !contentBounds().contains(event.x.toInt(), event.y.toInt())
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> touchStartedOutside = outside
            MotionEvent.ACTION_UP -> {
                if (touchStartedOutside && outside && info.dismissOnTouchOutside) dismiss()
                touchStartedOutside = false
            }
            MotionEvent.ACTION_CANCEL -> touchStartedOutside = false
        }
        // The overlay is modal: touches never reach the Activity below.
        return true
    }

    private fun contentBounds(): Rect =
        Rect(contentFrame.left, contentFrame.top, contentFrame.right, contentFrame.bottom)

    private inner class ContentFrame(context: Context) : FrameLayout(context) {
        init {
            // Taps on the content's background must not count as taps outside.
            isClickable = true
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val popupHeight = getPopupHeight()
            val heightSpec = if (popupHeight > 0) {
                MeasureSpec.makeMeasureSpec(popupHeight, MeasureSpec.EXACTLY)
            } else {
                capSpec(heightMeasureSpec, getMaxHeight())
            }
            super.onMeasure(capSpec(widthMeasureSpec, getMaxWidth()), heightSpec)
        }

        private fun capSpec(spec: Int, max: Int): Int {
            if (max <= 0) return spec
            val mode = MeasureSpec.getMode(spec)
            val size = MeasureSpec.getSize(spec)
            return if (mode == MeasureSpec.UNSPECIFIED) {
                MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST)
            } else {
                MeasureSpec.makeMeasureSpec(minOf(size, max), mode)
            }
        }
    }

    internal companion object {
        const val SHADOW_COLOR = 0x7F000000

        tailrec fun findActivity(context: Context?): Activity? = when (context) {
            is Activity -> context
            is ContextWrapper -> findActivity(context.baseContext)
            else -> null
        }
    }
}
