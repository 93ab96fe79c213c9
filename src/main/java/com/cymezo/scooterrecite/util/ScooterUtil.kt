/*
 * Helpers for login state and for reading a key file from the system directory.
 */
package com.cymezo.scooterrecite.util

import android.os.Environment
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import java.io.File

object ScooterUtil {

    fun isHisense(): Boolean {
        return "vivo" == "hisense"
    }

    fun isNeedLogin(): Boolean {
        // Login is needed when the cached token is null or empty.
        return CacheUtil.getToken()?.isEmpty() ?: true
    }

    /**
     * 读取本地指定文件中的 key
     */
    fun getHisenseKey(): String? {
        LogUtils.d("开始读取本地vendorkey")
        // Built from the root directory's parent; the file's text is returned, or null when the
        // file is absent.
        val path =
            File(Environment.getRootDirectory().parentFile?.absolutePath + "/system/etc/leqi_key")
        return if (FileUtils.isFileExists(path)) {
            LogUtils.d(FileUtils.getFileName(path))
            FileIOUtils.readFile2String(path)
        } else {
            null
        }
    }
}
