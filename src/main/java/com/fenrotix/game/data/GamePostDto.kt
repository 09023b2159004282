/*
 * Holds one game post as decoded from JSON by kotlinx.serialization, including its category, tags,
 * access, download preview and optional resource info as nested objects. Every property has a
 * default, so a payload that leaves out a key still decodes, giving zero, empty, false or null for
 * it. Snake_case JSON keys are mapped to camelCase properties through SerialName.
 */
package com.fenrotix.game.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * The many pin-related fields are kept as raw JsonElement, so a number, string, boolean or object
 * in those keys decodes without a type error, and the code reading them must work out their
 * meaning.
 */
@Serializable
data class GamePostDto(
    val id: Int = 0,
    val title: String = "",
    val url: String = "",
    val cover: String = "",
    val icon: String = "",
    val intro: String = "",
    val category: CategoryDto = CategoryDto(),
    val tags: List<TagDto> = emptyList(),
    val views: Int = 0,
    val comments: Int = 0,
    @SerialName("is_top") val isTop: Boolean = false,
    @SerialName("top_scope") val topScope: JsonElement? = null,
    @SerialName("top_type") val topType: JsonElement? = null,
    @SerialName("top_level") val topLevel: JsonElement? = null,
    @SerialName("log_istop") val logIsTop: JsonElement? = null,
    @SerialName("is_home_top") val isHomeTop: JsonElement? = null,
    @SerialName("home_top") val homeTop: JsonElement? = null,
    @SerialName("is_category_top") val isCategoryTop: JsonElement? = null,
    @SerialName("is_cate_top") val isCateTop: JsonElement? = null,
    @SerialName("category_top") val categoryTop: JsonElement? = null,
    @SerialName("cate_top") val cateTop: JsonElement? = null,
    @SerialName("is_global_top") val isGlobalTop: JsonElement? = null,
    @SerialName("global_top") val globalTop: JsonElement? = null,
    @SerialName("post_time") val postTime: Long = 0,
    @SerialName("update_time") val updateTime: Long = 0,
    val access: AccessDto = AccessDto(),
    @SerialName("is_favorite") val isFavorite: Boolean = false,
    @SerialName("content_html") val contentHtml: String = "",
    val images: List<String> = emptyList(),
    val factory: String = "",
    @SerialName("download_preview") val downloadPreview: DownloadPreviewDto = DownloadPreviewDto(),
    @SerialName("resource_info") val resourceInfo: GameResourceInfoDto? = null,
    @SerialName("fav_id") val favId: Int = 0,
    @SerialName("fav_time") val favTime: Long = 0
)
