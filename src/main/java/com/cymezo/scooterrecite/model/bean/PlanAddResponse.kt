/*
 * Response carrying one Plan, adding only that field to BaseResponse.
 */
package com.cymezo.scooterrecite.model.bean

data class PlanAddResponse(val plan: Plan): BaseResponse()
