/*
 * Holds an access decision decoded with snake_case keys, and missing fields mean not allowed.
 */
package com.fenrotix.game.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AccessDto(val allowed: Boolean = false, @SerialName("required_level") val requiredLevel: Int = 0, @SerialName("required_name") val requiredName: String = "")
