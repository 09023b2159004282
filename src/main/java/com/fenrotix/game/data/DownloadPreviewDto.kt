/*
 * Decodes a two-flag download preview from JSON.
 */
package com.fenrotix.game.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both flags default to false when their snake_case keys are absent.
 */
@Serializable
data class DownloadPreviewDto(
    @SerialName("has_download") val hasDownload: Boolean = false,
    @SerialName("can_download") val canDownload: Boolean = false,
)
