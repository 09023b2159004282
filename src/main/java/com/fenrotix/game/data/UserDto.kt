package com.fenrotix.game.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so fields missing from the input decode to these values; level and
 * localLevel fall back to 5 rather than 0.
 */
@Serializable
data class UserDto(
    val id: Int = 0,
    val name: String = "",
    val alias: String = "",
    val staticName: String = "",
    val email: String = "",
    val emailVerified: Boolean = false,
    val intro: String = "",
    val avatar: String = "",
    val level: Int = 5,
    val levelName: String = "",
    val patreonBound: Boolean = false,
    val patreonId: String = "",
    val aifadianBound: Boolean = false,
    val aifadianId: String = "",
    val aifadianTierId: String = "",
    val aifadianTierName: String = "",
    val aifadianExpireAt: Long = 0,
    val localMember: Boolean = false,
    val localActive: Boolean = false,
    val localLevel: Int = 5,
    val localExpireAt: Long = 0,
    val tierId: String = "",
    val tierName: String = "",
    val expireAt: Long = 0,
    val hasPaidAccess: Boolean = false
)
