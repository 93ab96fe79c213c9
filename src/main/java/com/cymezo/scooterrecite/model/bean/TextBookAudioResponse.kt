package com.cymezo.scooterrecite.model.bean

/**
 * audio_arr holds one address per paragraph. A status of 201 means the audio is still being
 * made and should be asked for again with task_id.
 */
data class TextBookAudioResponse(
    val task_id: String = "",
    val audio_arr: List<String>? = null,
    val title_and_author_url: String? = null
) : BaseResponse()
