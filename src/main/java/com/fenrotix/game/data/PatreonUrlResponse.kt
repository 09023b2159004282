/*
 * JSON reply holding authorization URLs and state strings, decoded with kotlinx.serialization.
 */
package com.fenrotix.game.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so absent keys decode to zero or empty strings.
 */
@Serializable
data class PatreonUrlResponse(
    val code: Int = 0,
    val msg: String = "",
    @SerialName("auth_url") val authUrl: String = "",
    @SerialName("direct_auth_url") val directAuthUrl: String = "",
    @SerialName("oauth_state") val oauthState: String = "",
    @SerialName("app_state") val appState: String = ""
)
