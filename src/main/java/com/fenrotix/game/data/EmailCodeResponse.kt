package com.fenrotix.game.data

import kotlinx.serialization.Serializable

/**
 * Absent keys decode to these defaults; a missing retryAfter becomes 60.
 */
@Serializable
data class EmailCodeResponse(
    val code: Int = 0,
    val msg: String = "",
    val token: String = "",
    val retryAfter: Int = 60,
)
