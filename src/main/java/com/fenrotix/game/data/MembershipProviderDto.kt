/*
 * Holds one membership provider's state decoded from JSON, with snake_case keys mapped onto
 * camelCase properties.
 */
package com.fenrotix.game.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys take their defaults, and canRedeemCdk is the only flag that defaults to true.
 */
@Serializable
data class MembershipProviderDto(
    val key: String = "",
    val name: String = "",
    val bound: Boolean = false,
    val active: Boolean = false,
    @SerialName("tier_name") val tierName: String = "",
    @SerialName("expire_at") val expireAt: Long = 0L,
    @SerialName("creator_url") val creatorUrl: String = "",
    @SerialName("can_bind") val canBind: Boolean = false,
    @SerialName("can_redeem_cdk") val canRedeemCdk: Boolean = true
)
