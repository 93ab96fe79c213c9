/*
 * Reply telling whether reciting is permitted; it defaults to false.
 */
package com.cymezo.scooterrecite.model.bean

data class RecitePermissionResponse(val has_permission: Boolean = false) : BaseResponse()
