/*
 * Decodes a category list reply, and items is empty when the key is absent.
 */
package com.fenrotix.game.data

import kotlinx.serialization.Serializable

@Serializable
data class CategoriesResponse(
    val code: Int = 0,
    val msg: String = "",
    val items: List<CategoryDto> = emptyList(),
)
