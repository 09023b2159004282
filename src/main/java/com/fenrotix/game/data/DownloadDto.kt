/*
 * Describes one download entry decoded from JSON.
 */
package com.fenrotix.game.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing type falls back to external, and label_from_theme binds to labelFromTheme.
 */
@Serializable
data class DownloadDto(
    val key: String = "",
    val label: String = "",
    val url: String = "",
    val type: String = "external",
    @SerialName("label_from_theme") val labelFromTheme: Boolean = false,
)
