/*
 * Holds a device status reply decoded with kotlinx.serialization, carrying ban and lock details.
 */
package com.fenrotix.game.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so absent JSON keys decode to zero, false or empty; SerialName
 * binds the snake_case keys.
 */
@Serializable
data class DeviceStatusResponse(
    val code: Int = 0,
    val msg: String = "",
    val banned: Boolean = false,
    val permanent: Boolean = false,
    @SerialName("ban_until") val banUntil: Long = 0,
    @SerialName("lock_level") val lockLevel: Int = 0,
    @SerialName("fail_count") val failCount: Int = 0,
    @SerialName("server_time") val serverTime: Long = 0,
)
