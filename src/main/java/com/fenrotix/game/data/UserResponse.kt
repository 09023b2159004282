/*
 * Decodes a user reply; user stays null when that key is absent.
 */
package com.fenrotix.game.data

import kotlinx.serialization.Serializable

@Serializable
data class UserResponse(
    val code: Int = 0,
    val msg: String = "",
    val user: UserDto? = null,
    val reauth: Boolean = false,
)
