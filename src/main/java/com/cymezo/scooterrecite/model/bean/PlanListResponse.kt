/*
 * Server reply carrying the list of plans plus shared status fields.
 */
package com.cymezo.scooterrecite.model.bean

data class PlanListResponse(val plans: List<Plan> = emptyList()) : BaseResponse()
