package com.fenrotix.game.data

import kotlinx.serialization.Serializable

// ── Tags ──

@Serializable
data class TagDto(
    val id: Int = 0,
    val name: String = "",
    val url: String = "",
    val count: Int = 0
)
