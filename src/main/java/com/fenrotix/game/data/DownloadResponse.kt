/*
 * Wraps a download reply holding a status code, a message, access details and download entries.
 */
package com.fenrotix.game.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An absent access decodes to a default AccessDto, and absent downloads decode to an empty list.
 */
@Serializable
data class DownloadResponse(
    val code: Int = 0,
    val msg: String = "",
    @SerialName("can_download") val canDownload: Boolean = false,
    val access: AccessDto = AccessDto(),
    val downloads: List<DownloadDto> = emptyList(),
)
