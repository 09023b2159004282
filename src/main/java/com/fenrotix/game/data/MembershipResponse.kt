package com.fenrotix.game.data

import kotlinx.serialization.Serializable

/**
 * A missing user decodes as null, and missing lists decode as empty.
 */
@Serializable
data class MembershipResponse(
    val code: Int = 0,
    val msg: String = "",
    val user: UserDto? = null,
    val tiers: List<TierDto> = emptyList(),
    val creatorUrl: String = "",
    val providers: List<MembershipProviderDto> = emptyList()
)
