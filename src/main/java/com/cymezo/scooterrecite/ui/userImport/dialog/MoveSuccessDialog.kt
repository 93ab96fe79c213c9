/*
 * Shows a centred popup confirming a move that closes by itself.
 */
package com.cymezo.scooterrecite.ui.userImport.dialog

import android.content.Context
import com.cymezo.scooterrecite.R
import com.lxj.xpopup.core.CenterPopupView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MoveSuccessDialog(context: Context) : CenterPopupView(context) {
    override fun getImplLayoutId() = R.layout.dialog_move_success

    override fun onCreate() {
        super.onCreate()
        // Close automatically after three seconds
        GlobalScope.launch(Dispatchers.Main) {
            delay(3 * 1000)
            dismiss()
        }
    }
}
