/*
 * Decodes a favorite toggle reply; absent JSON keys take defaults, so isFavorite reads false when
 * missing.
 */
package com.fenrotix.game.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FavoriteToggleResponse(
    val code: Int = 0,
    val msg: String = "",
    val action: String = "",
    @SerialName("is_favorite") val isFavorite: Boolean = false,
)
