/*
 * Invite reply with the inviter id, the invited users and the receive records; any may be null.
 */
package com.cymezo.scooterrecite.model.bean

data class InviteInfoResponse(
    val inviter_id: Int? = null,
    val invited_users: List<InvitedUsers>? = null,
    val receive_record: List<ReceiveRecord>? = null
) : BaseResponse() {

    data class ReceiveRecord(
        val title: String? = null,
        val create_time: Double = 0.0
    )
}
