/*
 * Reply with one plan and the chapters listed under it.
 */
package com.cymezo.scooterrecite.model.bean

data class PlanChapterListResponse(
    val plan: Plan = Plan(),
    val chapters: List<ClassTextBean> = emptyList()
) : BaseResponse()
