package com.fenrotix.game.data

import kotlinx.serialization.Serializable

/**
 * CDK 兑换请求的响应结构。
 */
@Serializable
data class CdkRedeemResponse(
    val code: Int = 0,
    val msg: String = "",
    val membership: CdkMembershipDto? = null,
    val user: UserDto? = null,
)
