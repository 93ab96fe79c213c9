package com.cymezo.scooterrecite.util

import android.util.Log
import java.io.DataOutputStream

/**
 *    desc  : 通过发送指令进行切换 root 进行文件移动 删除 等操作
 */
object RootCmd {


    fun deleteFile(filePath: String) {
        // The system partition is remounted read-write before rm, because the file may sit on
        // /system.
        execCmd("mount", "-o", "rw,remount", "/system")
        execCmd("rm", "--", filePath)
    }

    fun moveFile(sourceFilePath: String, destFilePath: String) {
        execCmd("mount", "-o", "rw,remount", "/system")
        execCmd("chmod", "755", "/system")
        execCmd("cp", "--", sourceFilePath, destFilePath)
    }

    /**
     * @param command the command and its arguments, each passed to the root shell as one quoted word
     * @return execute command result
     */
    fun execCmd(vararg command: String): Boolean {
        var os: DataOutputStream? = null
        var process: Process? = null
        try {
            // Each call starts a new su shell, so a mount or chmod done in one call is a separate
            // process from the next command.
            process = Runtime.getRuntime().exec("su")
            os = DataOutputStream(process.outputStream)
            os.writeBytes(command.joinToString(" ") { "'" + it.replace("'", "'\\''") + "'" } + "\n")
            // The exit line lets the shell end with the command's exit code, so that waitFor()
            // returns it; a failed command returns false.
            os.writeBytes("exit\n")
            os.flush()
            Log.e("updateFile", "======000==writeSuccess======")

            if (process.waitFor() != 0) return false
        } catch (e: Exception) {
            Log.e("updateFile", "======111=writeError======$e")
            return false
        } finally {
            try {
                os?.close()
                process?.destroy()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return true
    }
}
