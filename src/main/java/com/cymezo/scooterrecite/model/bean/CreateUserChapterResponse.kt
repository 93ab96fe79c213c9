package com.cymezo.scooterrecite.model.bean

/**
 * id is the id of the newly created user chapter.
 */
data class CreateUserChapterResponse(val id: Int = 0) : BaseResponse()
