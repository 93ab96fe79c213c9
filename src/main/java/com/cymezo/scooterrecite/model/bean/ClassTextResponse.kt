/*
 * Reply carrying a single chapter, which is null when absent.
 */
package com.cymezo.scooterrecite.model.bean

data class ClassTextResponse(val data: ClassTextBean? = null) : BaseResponse()
