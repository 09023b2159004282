/*
 * JSON reply with a status, a message and an optional post.
 */
package com.fenrotix.game.data

import kotlinx.serialization.Serializable

@Serializable
data class PostResponse(
    val code: Int = 0,
    val msg: String = "",
    val post: GamePostDto? = null
)
