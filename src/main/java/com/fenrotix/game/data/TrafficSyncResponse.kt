/*
 * Decodes a traffic sync reply; snake_case keys map through SerialName, byte counts are Long, and
 * missing keys default to zero, empty text or false.
 */
package com.fenrotix.game.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TrafficSyncResponse(
    val code: Int = 0,
    val msg: String = "",
    val date: String = "",
    @SerialName("used_bytes") val usedBytes: Long = 0L,
    @SerialName("limit_bytes") val limitBytes: Long = 0L,
    @SerialName("plan_name") val planName: String = "",
    val limited: Boolean = false,
    @SerialName("server_time") val serverTime: Long = 0L,
    @SerialName("synced_at") val syncedAt: Long = 0L,
)
