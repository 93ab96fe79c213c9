/*
 * Response listing the user's imported chapters and their folders; either list may be null.
 */
package com.cymezo.scooterrecite.model.bean

data class UserChapterResponse(
    val chapters: List<UserChapter>? = null,
    val dirs: List<Dir>? = null
) : BaseResponse() {

    /**
     * A folder of user chapters.
     */
    data class Dir(
        val id: Int = 0,
        val chapter_count: Int = 0,
        val name: String? = null
    )
}
