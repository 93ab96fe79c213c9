/*
 * Response of a text's recitation statistics: overall right, wrong and sentence counts in record,
 * and error totals per sentence in data.
 */
package com.cymezo.scooterrecite.model.bean

data class ReciteStatisticsResponse(
    val record: Record? = null,
    val data: List<SentenceStatistics>? = null
) : BaseResponse() {

    /**
     * Totals for the whole text; record itself may be null.
     */
    data class Record(
        val right_amount: Int = 0,
        val wrong_amount: Int = 0,
        val sentence_total: Int = 0
    )

    /**
     * How many errors were recorded for one sentence.
     */
    data class SentenceStatistics(
        val paragraph: Int = 0,
        val sentence_index: Int = 0,
        val error_total: Int = 0
    )
}
