package com.fenrotix.game.data

import kotlinx.serialization.Serializable

/**
 * Any absent field decodes as zero, empty or false instead of failing the whole parse.
 */
@Serializable
data class TrafficSyncResponse(
    val code: Int = 0,
    val msg: String = "",
    val date: String = "",
    val usedBytes: Long = 0L,
    val limitBytes: Long = 0L,
    val planName: String = "",
    val limited: Boolean = false,
    val serverTime: Long = 0L,
    val syncedAt: Long = 0L,
)
