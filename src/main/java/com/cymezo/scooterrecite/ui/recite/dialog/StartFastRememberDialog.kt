/*
 * Shows a popup that counts down 3, 2, 1 at one-second steps, then calls the listener's onStart
 * and dismisses itself. The countdown runs in the host activity's lifecycleScope, so setOnClick
 * must be called before the last tick.
 */
package com.cymezo.scooterrecite.ui.recite.dialog

import android.content.Context
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.cymezo.scooterrecite.R
import com.lxj.xpopup.core.CenterPopupView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class StartFastRememberDialog(context: Context) : CenterPopupView(context) {
    var mListener : Listener?=null
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_start_fast_remember_layout
    }

    override fun onCreate() {
        super.onCreate()
        // The popup's context must be an AppCompatActivity, or this cast throws.
        val activity=context as AppCompatActivity
        activity.lifecycleScope.launch {
            // 3-second countdown, then notify the listener and close
            var tick = 3
            while (tick > 0) {
                // Postfix decrement shows the value before lowering it: "3" is shown and tick
                // becomes 2, then 2 to 1, then 1 to 0, and after that last wait onStart fires.
                this@StartFastRememberDialog.findViewById<TextView>(R.id.countdownTv).text = "${tick--}"
                delay(1000)
                if(tick==0){
                    mListener?.onStart()
                    dismiss()
                }
            }
        }
    }

    fun setOnClick(listener: Listener){
        this.mListener=listener
    }

    interface Listener{
        fun onStart()
    }

}
