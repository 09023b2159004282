/*
 * Decodes game resource metadata from JSON and maps snake_case keys such as updated_at; absent
 * keys yield false, empty strings or an empty list.
 */
package com.fenrotix.game.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GameResourceInfoDto(
    val enabled: Boolean = false,
    val version: String = "",
    @SerialName("updated_at") val updatedAt: String = "",
    val size: String = "",
    val platforms: List<String> = emptyList(),
    val engine: String = "",
    @SerialName("chinese_source") val chineseSource: String = "",
)
