package com.cymezo.scooterrecite.model.bean

/**
 * A message sent to the recite socket.
 */
data class SendReciteWebsocketEntity(
    var status: Int = 0,
    var algo_res: String? = null,
    var client_send_time: Long = 0L
)
