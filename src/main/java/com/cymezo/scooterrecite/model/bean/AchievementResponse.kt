/*
 * Server reply carrying the achievement page's medals plus shared status fields.
 */
package com.cymezo.scooterrecite.model.bean

data class AchievementResponse(val achievements: List<Achievement> = emptyList()) : BaseResponse()
