/*
 * Reply with a list of chapters and a version; both may be null.
 */
package com.cymezo.scooterrecite.model.bean

data class ClassTextListResponse(
    val data: List<ClassTextBean>? = null,
    val version: Version? = null
) : BaseResponse()
