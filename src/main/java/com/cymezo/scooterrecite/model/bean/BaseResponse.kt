package com.cymezo.scooterrecite.model.bean

import com.cymezo.scooterrecite.network.HTTP_SUCCESS
import java.io.Serializable

/**
 * Fields shared by every server reply. A status of 200 means success, and msg carries the
 * server's text for the user. Serializable so a reply can travel as an intent extra (see
 * CdKeyResponse).
 */
open class BaseResponse(
    val status: Int = 0,
    val msg: String? = null
) : Serializable {

    fun isSuccess(): Boolean = status == HTTP_SUCCESS

    /**
     * Property form of [isSuccess], for callers written as `response.isSuccess`. It has no backing
     * field, so Gson neither reads nor writes it.
     */
    val isSuccess: Boolean
        /**
         * JvmName avoids a clash, since this getter would otherwise compile to isSuccess(), the
         * same signature as the function above.
         */
        @JvmName("getIsSuccess") get() = status == HTTP_SUCCESS
}
