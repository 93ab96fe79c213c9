/*
 * Copies assets out of the APK into the file system. copyFileFromAssets treats an asset path that
 * lists entries as a directory and recurses into each one, building matching destination paths.
 * Any other path is opened as a single file and streamed through writeFileFromIS. The copy reports
 * true only when every file was written, and IOExceptions are printed and turned into false.
 */
package com.cymezo.voice

import android.content.Context
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

object VoiceUtil {

    /**
     * 写入流的缓冲区大小
     */
    private const val sBufferSize = 524288

    /**
     * 拷贝文件，把当前assets指定文件目录下的所有文件拷贝提指定路径，不包括assets目录
     * @param assetsFilePath assets下的文件目录名称
     */
    fun copyFileFromAssets(context: Context, assetsFilePath: String, destFilePath: String): Boolean {
        // Stays false if an IOException is thrown, for example when the asset cannot be opened.
        var result = false
        try {
            // For a plain file, assets.list gives an empty array, which sends it to the
            // single-file branch below.
            val files: Array<String>? = context.applicationContext.assets.list(assetsFilePath)
            if (!files.isNullOrEmpty()) {
                var rs = true
                for (item in files) {
                    // Kotlin's and on Boolean does not short-circuit, so every entry is still
                    // copied after an earlier failure.
                    rs = rs and copyFileFromAssets (
                        context,
                        assetsFilePath = "$assetsFilePath/$item",
                        destFilePath = "$destFilePath/$item"
                    )
                }
                result = rs
            } else {
                result = writeFileFromIS(
                    destFilePath,
                    context.applicationContext.assets.open(assetsFilePath), false
                )
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * 写入文件内容数据
     * @param filepath 文件路径
     * @param inStream 流
     * @param append 是否追加
     */
    fun writeFileFromIS(filepath: String, inStream: InputStream?, append: Boolean): Boolean {
        val file = File(filepath)
        // A null stream returns false before any file is created.
        if (inStream == null) return false
        var os: OutputStream? = null
        return try {
            // createNewFile does not create missing parent directories, so the parent of filepath
            // must already exist; else it throws, and the copy reports false.
            if (!file.exists()) {
                file.createNewFile()
            }
            // The output buffer and the read array are both 524288 bytes.
            os = BufferedOutputStream(FileOutputStream(file, append), sBufferSize)
            val data = ByteArray(sBufferSize)
            var len = 0
            // read returns -1 at end of stream; only len bytes are written because the last read
            // may fill the array only partly.
            while (inStream.read(data).also { len = it } != -1) {
                os.write(data, 0, len)
            }
            true
        } catch (e: IOException) {
            e.printStackTrace()
            false
        } finally {
            // Both streams are closed even after a failure, and closing os flushes its buffered
            // bytes to the file.
            try {
                inStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                os?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
