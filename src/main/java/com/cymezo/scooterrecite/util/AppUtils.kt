package com.cymezo.scooterrecite.util

/** Small checks the recite code makes on text. */
object AppUtils {

    /** Whether value is one of the entries, e.g. a character of the text among the sentence marks. */
    fun isInList(value: String, list: List<String>): Boolean = value in list
}
