package com.fenrotix.game.data

import kotlinx.serialization.Serializable

/**
 * Missing fields decode as not allowed, with level zero and an empty name.
 */
@Serializable
data class AccessDto(val allowed: Boolean = false, val requiredLevel: Int = 0, val requiredName: String = "")
