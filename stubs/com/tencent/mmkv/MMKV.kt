/*
 * Stand-in for Tencent MMKV (com.tencent:mmkv), whose storage lives in a native library that cannot
 * load on the JVM. Same calls as the app makes; each id is a key-value file in the app's files
 * folder, written on every change, so values are kept across app starts.
 */
package com.tencent.mmkv

import android.content.Context
import java.io.File
import java.util.Properties

class MMKV private constructor(private val file: File?) {
    private val values = Properties().apply { file?.takeIf { it.exists() }?.inputStream()?.use { load(it) } }

    @Synchronized
    private fun put(key: String, value: String?): Boolean {
        if (value == null) values.remove(key) else values.setProperty(key, value)
        file?.let { f -> f.parentFile?.mkdirs(); f.outputStream().use { values.store(it, null) } }
        return true
    }

    fun encode(key: String, value: Boolean) = put(key, value.toString())
    fun encode(key: String, value: Int) = put(key, value.toString())
    fun encode(key: String, value: Long) = put(key, value.toString())
    fun encode(key: String, value: Float) = put(key, value.toString())
    fun encode(key: String, value: String?) = put(key, value)

    fun decodeBool(key: String, defaultValue: Boolean = false): Boolean =
        values.getProperty(key)?.toBooleanStrictOrNull() ?: defaultValue

    fun decodeInt(key: String, defaultValue: Int = 0): Int = values.getProperty(key)?.toIntOrNull() ?: defaultValue

    fun decodeString(key: String): String? = values.getProperty(key)

    fun decodeString(key: String, defaultValue: String): String = values.getProperty(key) ?: defaultValue

    companion object {
        private var rootDir: File? = null
        private val instances = HashMap<String, MMKV>()

        /** Points the store at the app's files folder; returns that folder's path, as MMKV does. */
        @JvmStatic
        @Synchronized
        fun initialize(context: Context): String {
            val dir = File(context.filesDir, "mmkv")
            rootDir = dir
            instances.clear()
            return dir.absolutePath
        }

        /**
         * Before initialize, this stub hands out a store kept only in memory, while MMKV itself
         * throws IllegalStateException.
         */
        @JvmStatic
        @Synchronized
        fun mmkvWithID(mmapID: String): MMKV =
            instances.getOrPut(mmapID) { MMKV(rootDir?.let { File(it, mmapID) }) }
    }
}
