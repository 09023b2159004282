/*
 * Holds one category entry, and every field's default lets missing keys still decode.
 */
package com.fenrotix.game.data

import kotlinx.serialization.Serializable

@Serializable
data class CategoryDto(
    val id: Int = 0,
    val name: String = "",
    val url: String = "",
    val count: Int = 0,
)
