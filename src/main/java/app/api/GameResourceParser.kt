/*
 * Extracts a game's resource details from an HTML page. It finds the grid section for the given id
 * and maps each item's span label to its strong element. From that map it reads the version,
 * dates, size, engine, source and a normalized platform list. When the section or its items are
 * missing, it returns an empty default DTO instead of an error.
 */
@file:JvmName("GameResourceParser")

package app.api

import com.fenrotix.game.data.GameResourceInfoDto

import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element

fun parseGameResource(html: String, gameId: Int?): GameResourceInfoDto {
    val document = html.parseAsHtml()
    // A null gameId is interpolated as text, so the selector then looks for an id ending in null.
    val section = document.selectFirst("section.gta-grid#gta-grid-$gameId") ?: return GameResourceInfoDto()
    // Items lacking a span or a strong element are dropped. If two items share a label, toMap
    // keeps the later one.
    val fields = section.select(".gta-grid-item")
        .mapNotNull { item ->
            val key = item.selectFirst("span")?.text()?.trim() ?: return@mapNotNull null
            val value = item.selectFirst("strong") ?: return@mapNotNull null
            key to value
        }
        .toMap()

    if (fields.isEmpty()) return GameResourceInfoDto()

    // Platform icons' alt texts are preferred. Only when there are none is the field's text split
    // on slashes, commas, the ideographic enumeration comma and whitespace. Each piece is
    // lowercased and mapped through PLATFORM_ALIASES, unknown labels are dropped and duplicates
    // are removed, so "Windows / Mac / macOS" becomes [windows, macos].
    val platforms = fields["适配平台"]
        ?.select("img[alt]")
        ?.map { it.attr("alt") }
        .orEmpty()
        .ifEmpty {
            getFieldText("适配平台", fields).split(Regex("[/,，、\\s]+"))
        }
        .mapNotNull { raw -> PLATFORM_ALIASES[raw.trim().lowercase()] }
        .distinct()

    return GameResourceInfoDto(
        enabled = true,
        version = getFieldText("版本号", fields),
        updatedAt = getFieldText("更新时间", fields),
        size = getFieldText("体积大小", fields),
        platforms = platforms,
        engine = getFieldText("引擎", fields),
        chineseSource = getFieldText("中文来源", fields),
    )
}

private fun getFieldText(key: String, fields: Map<String, Element>): String {
    // Missing labels and placeholder values of "--" or "-" both come back as an empty string.
    return fields[key]?.text()?.trim()?.takeUnless { it == "--" || it == "-" }.orEmpty()
}

private fun String.parseAsHtml(): Document {
    return Jsoup.parse(this)
}

// Captures the quoted string literal assigned to `var html` in a script.
@JvmField
val HTML_VAR_REGEX = Regex("""(?s)\bvar\s+html\s*=\s*("(?:\\.|[^"\\])*")\s*;""")

// Maps platform labels shown on the page to platform keys.
private val PLATFORM_ALIASES = mapOf(
    "windows" to "windows",
    "macos" to "macos",
    "mac" to "macos",
    "安卓" to "android",
    "android" to "android",
    "linux" to "linux",
    "鸿蒙" to "harmony",
    "harmony" to "harmony",
    "其他" to "other",
    "other" to "other",
)
