package com.fenrotix.game.data

import kotlinx.serialization.Serializable

/**
 * 评论搜索结果项。
 *
 * 字段说明：
 * - [postTime] 帖子发布时间
 */
@Serializable
data class CommentDto(
    val id: Int = 0,
    val postId: Int = 0,
    val postTitle: String = "",
    val postUrl: String = "",
    val content: String = "",
    val contentHtml: String = "",
    val postTime: Long = 0L,
)
