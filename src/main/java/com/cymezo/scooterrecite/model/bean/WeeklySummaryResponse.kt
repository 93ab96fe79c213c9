/*
 * Response holding one WeekSummary under the snake_case property week_summary.
 */
package com.cymezo.scooterrecite.model.bean

data class WeeklySummaryResponse(val week_summary: WeekSummary): BaseResponse()
