package com.fenrotix.game.data

import kotlinx.serialization.Serializable

/**
 * Both flags default to false, so an empty object decodes as no download.
 */
@Serializable
data class DownloadPreviewDto(
    val hasDownload: Boolean = false,
    val canDownload: Boolean = false,
)
