package com.cymezo.scooterrecite.util

import android.os.Environment
import com.blankj.utilcode.util.a0
import com.blankj.utilcode.util.b0
import com.blankj.utilcode.util.i0
import java.io.File

object ScooterUtil {

    fun isHisense(): Boolean {
        // Both operands are fixed literals, so this always returns false.
        return "vivo" == "hisense"
    }

    fun isNeedLogin(): Boolean {
        // Treats a null token the same as an empty one: either way a login is needed.
        return CacheUtil.getToken()?.isEmpty() ?: true
    }

    /**
     * 读取本地指定文件中的 key
     */
    fun getHisenseKey(): String? {
        i0.l("开始读取本地vendorkey")
        val path =
            File(Environment.getRootDirectory().parentFile?.absolutePath + "/system/etc/leqi_key")
        return if (b0.g0(path)) {
            i0.l(b0.a0(path))
            a0.q(path)
        } else {
            null
        }
    }
}
