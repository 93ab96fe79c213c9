package com.cymezo.scooterrecite.util

import com.blankj.utilcode.util.ToastUtils

/**
 * Returns true on the first entry found anywhere in this string. An empty list gives false, and an
 * empty entry always matches.
 */
fun String.containStr(list: ArrayList<String>): Boolean {
    list.forEach {
        if (this.contains(it)) {
            return true
        }
    }
    return false
}

fun String.toast() {
    ToastUtils.showShort(this)
}

/** The same short toast, called as toast(msg); a null message shows nothing. */
@JvmName("toastMessage")
fun toast(msg: String?) {
    msg?.toast()
}
