/*
 * Adds a loading dialog driven by the ViewModel's loadingChange: a message opens a fresh dialog,
 * and null dismisses it.
 */
package com.cymezo.scooterrecite.base

import com.cymezo.baselib.base.activity.BaseVmActivity
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.scooterrecite.ui.home.dialog.LoadingDialog
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView

abstract class BaseActivity<VM : BaseViewModel> : BaseVmActivity<VM>() {
    val viewModel: VM get() = mViewModel

    private var loadingDialog: BasePopupView? = null

    override fun onStart() {
        super.onStart()
        // onStart runs on every return to the foreground, and this check keeps a second observer
        // from being added.
        if (!mViewModel.loadingChange.hasObservers()) {
            mViewModel.loadingChange.observe(this) { if (it == null) dismissLoading() else showLoading(it) }
        }
    }

    fun showLoading(message: String = "") {
        // Closing any open dialog first keeps only one on screen.
        dismissLoading()
        loadingDialog = XPopup.Builder(this).dismissOnTouchOutside(false).asCustom(LoadingDialog(this, message)).show()
    }

    fun dismissLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }
}
