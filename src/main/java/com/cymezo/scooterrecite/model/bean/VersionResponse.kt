/*
 * Response listing textbook Version entries; empty by default.
 */
package com.cymezo.scooterrecite.model.bean

data class VersionResponse(val versions: List<Version> = emptyList()) : BaseResponse()
