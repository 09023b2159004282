/*
 * Decodes a name check reply, where a missing available key reads as false.
 */
package com.fenrotix.game.data

import kotlinx.serialization.Serializable

@Serializable
data class NameAvailabilityResponse(
    val code: Int = 0,
    val msg: String = "",
    val available: Boolean = false
)
