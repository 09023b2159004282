package com.fenrotix.game.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a body missing any key still decodes.
 */
@Serializable
data class PatreonUrlResponse(
    val code: Int = 0,
    val msg: String = "",
    val authUrl: String = "",
    val directAuthUrl: String = "",
    val oauthState: String = "",
    val appState: String = ""
)
