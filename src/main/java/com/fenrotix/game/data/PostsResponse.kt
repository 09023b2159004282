/*
 * One page of a paged JSON post listing.
 */
package com.fenrotix.game.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys default to page 1, size 10, zero totals and no items.
 */
@Serializable
data class PostsResponse(
    val code: Int = 0,
    val msg: String = "",
    val page: Int = 1,
    @SerialName("page_size") val pageSize: Int = 10,
    val total: Int = 0,
    @SerialName("page_count") val pageCount: Int = 0,
    val items: List<GamePostDto> = emptyList()
)
