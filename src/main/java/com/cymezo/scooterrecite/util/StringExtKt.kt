package com.cymezo.scooterrecite.util

import com.blankj.utilcode.util.ToastUtils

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
