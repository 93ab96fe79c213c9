package com.cymezo.scooterrecite.model.bean

/**
 * text_json is handed unchanged to EnglishVoice.prepareText.
 */
data class EnTextInfo(val text_json: String = "") : BaseResponse()
