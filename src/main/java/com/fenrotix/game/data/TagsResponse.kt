/*
 * Decodes a tag list reply; missing keys take the defaults below.
 */
package com.fenrotix.game.data

import kotlinx.serialization.Serializable

@Serializable
data class TagsResponse(
    val code: Int = 0,
    val msg: String = "",
    val items: List<TagDto> = emptyList(),
)
