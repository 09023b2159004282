package com.fenrotix.game.data

import kotlinx.serialization.Serializable

/**
 * Missing fields decode to defaults; only canRedeemCdk defaults to true.
 */
@Serializable
data class MembershipProviderDto(
    val key: String = "",
    val name: String = "",
    val bound: Boolean = false,
    val active: Boolean = false,
    val tierName: String = "",
    val expireAt: Long = 0L,
    val creatorUrl: String = "",
    val canBind: Boolean = false,
    val canRedeemCdk: Boolean = true
)
