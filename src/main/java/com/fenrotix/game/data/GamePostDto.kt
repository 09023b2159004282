package com.fenrotix.game.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Every property has a default, so a response missing any key still decodes. The pinning fields
 * stay raw JsonElement, so a boolean, number, string or object there decodes without a type error;
 * they are null when absent.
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
    val isTop: Boolean = false,
    val topScope: JsonElement? = null,
    val topType: JsonElement? = null,
    val topLevel: JsonElement? = null,
    val logIsTop: JsonElement? = null,
    val isHomeTop: JsonElement? = null,
    val homeTop: JsonElement? = null,
    val isCategoryTop: JsonElement? = null,
    val isCateTop: JsonElement? = null,
    val categoryTop: JsonElement? = null,
    val cateTop: JsonElement? = null,
    val isGlobalTop: JsonElement? = null,
    val globalTop: JsonElement? = null,
    val postTime: Long = 0,
    val updateTime: Long = 0,
    val access: AccessDto = AccessDto(),
    val isFavorite: Boolean = false,
    val contentHtml: String = "",
    val images: List<String> = emptyList(),
    val factory: String = "",
    val downloadPreview: DownloadPreviewDto = DownloadPreviewDto(),
    val resourceInfo: GameResourceInfoDto? = null,
    val favId: Int = 0,
    val favTime: Long = 0
)
