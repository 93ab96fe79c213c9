package com.cymezo.scooterrecite.model.bean

/**
 * An English chapter. chapters_id lists the ids of all chapters of the same unit, in order.
 */
data class EnglishClassDetailResponse(
    val data: Data = Data(),
    val chapters_id: List<Int> = emptyList()
) : BaseResponse() {

    /**
     * tag 1 marks a dialogue text, whose details are role/content objects (see Detail); otherwise
     * details are paragraphs made of string pieces.
     */
    data class Data(
        val tag: Int = 0,
        val title: String? = null,
        val subtitle: String? = null,
        val main_title: String? = null,
        val source_from: String? = null,
        val details: List<Any> = emptyList(),
        val roles: List<RoleEntity> = emptyList()
    )
}
