package com.fenrotix.game.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 评论列表的分页响应结构。
 */
@Serializable
data class CommentsResponse(
    val code: Int = 0,
    val msg: String = "",
    val page: Int = 1,
    @SerialName("page_size") val pageSize: Int = 20,
    val total: Int = 0,
    @SerialName("page_count") val pageCount: Int = 0,
    val items: List<CommentDto> = emptyList(),
)
