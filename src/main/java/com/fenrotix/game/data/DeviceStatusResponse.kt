package com.fenrotix.game.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so absent keys decode as false, zero or empty.
 */
@Serializable
data class DeviceStatusResponse(
    val code: Int = 0,
    val msg: String = "",
    val banned: Boolean = false,
    val permanent: Boolean = false,
    val banUntil: Long = 0,
    val lockLevel: Int = 0,
    val failCount: Int = 0,
    val serverTime: Long = 0,
)
