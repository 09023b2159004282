package com.fenrotix.game.data

import kotlinx.serialization.Serializable

/**
 * Missing paging keys fall back to page 1, size 10 and no items.
 */
@Serializable
data class PostsResponse(
    val code: Int = 0,
    val msg: String = "",
    val page: Int = 1,
    val pageSize: Int = 10,
    val total: Int = 0,
    val pageCount: Int = 0,
    val items: List<GamePostDto> = emptyList()
)
