/*
 * Models a decoded authentication reply with a token, an optional user, and ban or lock details.
 */
package com.fenrotix.game.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a reply missing any key still decodes.
 */
@Serializable
data class AuthResponse(
    val code: Int = 0,
    val msg: String = "",
    val token: String = "",
    @SerialName("expires_at") val expiresAt: Long = 0L,
    val user: UserDto? = null,
    val banned: Boolean = false,
    val permanent: Boolean = false,
    @SerialName("ban_until") val banUntil: Long = 0L,
    @SerialName("lock_level") val lockLevel: Int = 0,
    @SerialName("fail_count") val failCount: Int = 0,
)
