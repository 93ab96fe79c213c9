/*
 * Reply listing hot chapters plus shared status fields; data may be null.
 */
package com.cymezo.scooterrecite.model.bean

data class HotChapterResponse(val data: List<ClassTextBean>? = null) : BaseResponse()
