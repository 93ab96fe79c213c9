package com.cymezo.baselib.ext

import com.blankj.utilcode.util.ToastUtils

/** Shows a short toast; a null or empty message shows nothing. */
fun showToast(msg: String?) {
    // ToastUtils comes from utilcode, which App.onCreate sets up with Utils.init.
    if (!msg.isNullOrEmpty()) ToastUtils.showShort(msg)
}
