package com.cymezo.scooterrecite.model.bean

/**
 * Body of the create and update user chapter requests. Null values are left out of the JSON.
 */
data class UserChapterRequest(
    var title: String? = null,
    var details: List<String>? = null,
    var language: Int? = null,
    var dir_id: Int? = null
)
