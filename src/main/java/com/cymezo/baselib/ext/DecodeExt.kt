package com.cymezo.baselib.ext

/**
 * Text of a server message for showing: the recite servers send JSON whose non-ASCII characters may
 * be written as \uXXXX escapes; each escape is turned back into its character, the rest is kept.
 */
fun String.decodeUnicode(): String {
    val sb = StringBuilder(length)
    var i = 0
    while (i < length) {
        val c = this[i]
        if (c == '\\' && i + 1 < length && this[i + 1] == 'u') {
            val hex = substring(i + 2, minOf(i + 6, length))
            val code = if (hex.length == 4) hex.toIntOrNull(16) else null
            if (code != null) {
                sb.append(code.toChar())
                i += 6
                continue
            }
        }
        sb.append(c)
        i++
    }
    return sb.toString()
}

/** The child-mode screens' name for [decodeUnicode]. */
fun String.toDisplayText(): String = decodeUnicode()
