/*
 * Decodes an email code reply; absent JSON keys take defaults, with retry_after becoming 60.
 */
package com.fenrotix.game.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EmailCodeResponse(
    val code: Int = 0,
    val msg: String = "",
    val token: String = "",
    @SerialName("retry_after") val retryAfter: Int = 60,
)
