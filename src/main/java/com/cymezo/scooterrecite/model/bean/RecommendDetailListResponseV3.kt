package com.cymezo.scooterrecite.model.bean

/**
 * recite_list_id_array holds, as strings, the ids of the lists the user has added.
 */
data class RecommendDetailListResponseV3(
    val chapters: List<ClassTextBean>? = null,
    val recite_list_id_array: List<String>? = null
) : BaseResponse()
