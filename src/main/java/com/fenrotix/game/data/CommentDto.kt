package com.fenrotix.game.data

import kotlinx.serialization.SerialName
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
    @SerialName("post_id") val postId: Int = 0,
    @SerialName("post_title") val postTitle: String = "",
    @SerialName("post_url") val postUrl: String = "",
    val content: String = "",
    @SerialName("content_html") val contentHtml: String = "",
    @SerialName("post_time") val postTime: Long = 0L,
)
