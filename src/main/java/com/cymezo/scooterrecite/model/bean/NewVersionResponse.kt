/*
 * Holds the latest version info, on top of the fields it inherits from BaseResponse.
 */
package com.cymezo.scooterrecite.model.bean

data class NewVersionResponse(val last_version_info: VersionInfo):BaseResponse()
