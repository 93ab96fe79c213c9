/*
 * Reply listing VersionsInfo entries plus shared status fields; data may be null.
 */
package com.cymezo.scooterrecite.model.bean

data class GradeInfoResponse(val data: List<VersionsInfo>? = null) : BaseResponse()
