package com.fenrotix.game.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * CDK 兑换得到的会员信息。
 *
 * @param alreadyUsed 该用户在本 CDK 上是否已兑换过
 */
@Serializable
data class CdkMembershipDto(
    val level: Int = 5,
    @SerialName("expire_at") val expireAt: Long = 0L,
    @SerialName("already_used") val alreadyUsed: Boolean = false,
)
