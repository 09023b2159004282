/*
 * Decodes a generic reply that may carry its message in any of three fields.
 */
package com.fenrotix.game.data

import kotlinx.serialization.Serializable

@Serializable
data class BaseResponse(
    val code: Int = 0,
    val msg: String = "",
    val message: String = "",
    val status: String = "",
) {
    /**
     * Returns the first non-blank of msg and message, otherwise status, even if blank.
     */
    val text: String
        get() = msg.ifBlank { message.ifBlank { status } }
}
