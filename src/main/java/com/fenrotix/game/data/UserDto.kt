/*
 * Holds one user record for JSON encoding and decoding with kotlinx.serialization, covering
 * profile and email fields, an account level, two external account bindings with tier and expiry
 * values, local membership state, and a paid-access flag.
 */
package com.fenrotix.game.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so JSON missing any key still decodes; for example, an absent
 * level or local_level yields 5 and an absent expire_at yields 0. SerialName maps snake_case keys
 * onto camelCase properties, and unannotated properties use their own names as keys.
 */
@Serializable
data class UserDto(
    val id: Int = 0,
    val name: String = "",
    val alias: String = "",
    @SerialName("static_name") val staticName: String = "",
    val email: String = "",
    @SerialName("email_verified") val emailVerified: Boolean = false,
    val intro: String = "",
    val avatar: String = "",
    val level: Int = 5,
    @SerialName("level_name") val levelName: String = "",
    @SerialName("patreon_bound") val patreonBound: Boolean = false,
    @SerialName("patreon_id") val patreonId: String = "",
    @SerialName("aifadian_bound") val aifadianBound: Boolean = false,
    @SerialName("aifadian_id") val aifadianId: String = "",
    @SerialName("aifadian_tier_id") val aifadianTierId: String = "",
    @SerialName("aifadian_tier_name") val aifadianTierName: String = "",
    @SerialName("aifadian_expire_at") val aifadianExpireAt: Long = 0,
    @SerialName("local_member") val localMember: Boolean = false,
    @SerialName("local_active") val localActive: Boolean = false,
    @SerialName("local_level") val localLevel: Int = 5,
    @SerialName("local_expire_at") val localExpireAt: Long = 0,
    @SerialName("tier_id") val tierId: String = "",
    @SerialName("tier_name") val tierName: String = "",
    @SerialName("expire_at") val expireAt: Long = 0,
    @SerialName("has_paid_access") val hasPaidAccess: Boolean = false
)
