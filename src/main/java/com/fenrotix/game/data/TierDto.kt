/*
 * Decodes one tier: JSON tier_id fills tierId, and a missing level becomes 5.
 */
package com.fenrotix.game.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TierDto(
    @SerialName("tier_id") val tierId: String = "",
    val name: String   = "",
    val level: Int     = 5,
)
