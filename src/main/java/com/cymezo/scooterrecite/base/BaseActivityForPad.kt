/*
 * Base activity for pad screens that opts into AutoSize custom adaptation, scaling layouts by
 * screen width against a 1080 dp design width.
 */
package com.cymezo.scooterrecite.base

import com.cymezo.baselib.base.viewModel.BaseViewModel
import me.jessyan.autosize.internal.CustomAdapt

abstract class BaseActivityForPad<VM : BaseViewModel> : BaseActivity<VM>(), CustomAdapt {

    override fun isBaseOnWidth(): Boolean {
        return true
    }

    override fun getSizeInDp(): Float {
        return 1080F
    }

}
