/*
 * Shows a popup giving an estimated wait in seconds and fills a progress bar, whose maximum is
 * that number, one step per second. The ticking coroutine runs in the activity's lifecycleScope,
 * and its Job is kept so onDismiss can cancel it. The close button reports onSmallest to the
 * optional listener before dismissing.
 */
package com.cymezo.scooterrecite.ui.recite.dialog

import android.content.Context
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.cymezo.scooterrecite.R
import com.lxj.xpopup.core.CenterPopupView
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class VoiceLoading(context: Context,val seconds: Int) : CenterPopupView(context) {
    var mListener: OnClickListener?=null
    var job: Job?=null
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_voice_loading_layout
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<MaterialButton>(R.id.closeImg).setOnClickListener {
            mListener?.onSmallest()
            dismiss()
        }
        // Cancels any job left from an earlier onCreate, so two loops never advance the same bar.
        job?.cancel()
        findViewById<TextView>(R.id.timesTv).text="导入内容首次播放需要等待后台生成，请您耐心等待，大致需要耗时${seconds}秒"
        val progressView:ProgressBar= findViewById(R.id.progressBar)
        progressView.max=seconds
        var cur=0
        val activity=progressView.context as AppCompatActivity
        // advance the progress bar once per second
        job=activity.lifecycleScope.launch {
            // Never ends by itself; it keeps running past max until the popup is dismissed or the
            // activity is destroyed.
            while (true){
                // Progress starts at 0, so with seconds = 10 the bar is full after ten one-second
                // waits. ProgressBar clamps any later, larger value to max.
                progressView.progress=cur++
                delay(1000)
            }
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        job?.cancel()
    }

    fun setOnClick(listener: OnClickListener){
        this.mListener=listener
    }

    fun interface OnClickListener{
        fun onSmallest()
    }
}
