package com.cymezo.scooterrecite.model.bean

/**
 * Reply to claiming the invite reward; it carries only the shared status fields.
 */
class GetVipResponse : BaseResponse()
