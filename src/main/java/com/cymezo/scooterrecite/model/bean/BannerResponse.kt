/*
 * Server reply carrying the home page banners plus shared status fields.
 */
package com.cymezo.scooterrecite.model.bean

data class BannerResponse(val banners: List<Banner> = emptyList()) : BaseResponse()
