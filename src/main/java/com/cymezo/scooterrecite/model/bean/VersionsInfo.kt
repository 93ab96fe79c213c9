package com.cymezo.scooterrecite.model.bean

/**
 * A textbook version offered on the primary school content screen.
 */
data class VersionsInfo(
    val version_name: String? = null,
    val show_img: String? = null,
    val version_num: Int = 0,
    val subject: Subject = Subject()
) {

    /**
     * volume: 1 upper, 2 lower, 0 whole book.
     */
    data class Subject(val volume: Int = 0)
}
