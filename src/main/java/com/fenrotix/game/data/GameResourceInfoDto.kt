package com.fenrotix.game.data

import kotlinx.serialization.Serializable

/**
 * Absent keys decode to defaults, so a missing enabled reads false.
 */
@Serializable
data class GameResourceInfoDto(
    val enabled: Boolean = false,
    val version: String = "",
    val updatedAt: String = "",
    val size: String = "",
    val platforms: List<String> = emptyList(),
    val engine: String = "",
    val chineseSource: String = "",
)
