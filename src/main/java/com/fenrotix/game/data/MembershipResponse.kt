/*
 * Decodes a membership reply holding a status code, a message, an optional user, tiers and
 * providers.
 */
package com.fenrotix.game.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Lists missing from the JSON decode as empty.
 */
@Serializable
data class MembershipResponse(
    val code: Int = 0,
    val msg: String = "",
    val user: UserDto? = null,
    val tiers: List<TierDto> = emptyList(),
    @SerialName("creator_url") val creatorUrl: String = "",
    val providers: List<MembershipProviderDto> = emptyList()
)
