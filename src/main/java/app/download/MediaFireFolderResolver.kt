/*
 * Turns a MediaFire folder link into a ResolvedDownloadFolder: it reads the folder key from the
 * URL path, looks up the folder name, then lists files through the JSON API in chunks of 100. A
 * failed name lookup falls back to other titles. A blank key or an empty file list raises an
 * error.
 */
package app.download

import android.net.Uri
import org.json.JSONArray

internal suspend fun resolveMediaFireFolder(url: String): ResolvedDownloadFolder {

    // A URL that fails to parse gives null here, leaving the key blank so it is rejected below.
    val uri = runCatching { Uri.parse(url) }.getOrNull()
    val folderKey = uri?.pathSegments.orEmpty()
        .let { segments ->
            val index = segments.indexOfFirst { part -> part.equals("folder", ignoreCase = true) }
            // The key is the segment after the first "folder" segment, so /folder/abc/x gives abc;
            // without one, indexOfFirst returns -1 and the first segment is taken.
            segments.getOrNull(index + 1).orEmpty()
        }
        .trim()
    if (folderKey.isBlank()) error("无法识别 MediaFire 文件夹")
    // Any failure fetching the title falls back to a name taken from the URL, then to a fixed
    // label.
    val title = runCatching {
        requestMediaFireApi(
            "https://www.mediafire.com/api/1.5/folder/get_info.php" +
                "?folder_key=${Uri.encode(folderKey)}&response_format=json"
        ).optJSONObject("folder_info")?.optString("name").orEmpty()
    }.getOrDefault("").ifBlank {
        url.extractFileNameFromUrl().ifBlank { "MediaFire 文件夹" }
    }

    val parsedItems = mutableListOf<ParsedDownloadEntry>()
    // At most 20 chunks of 100 files are requested, capping the list at 2000 files; the API's
    // chunk numbers start at 1.
    for (chunk in 0 until 20) {
        val response = requestMediaFireApi(
            "https://www.mediafire.com/api/1.5/folder/get_content.php" +
                "?folder_key=${Uri.encode(folderKey)}" +
                "&content_type=files&chunk=${chunk + 1}&chunk_size=100" +
                "&details=yes&response_format=json"
        )
        // Alternate keys are tried, ending in the whole response or an empty array, so an
        // unexpected shape yields no files instead of throwing.
        val content = response.optJSONObject("folder_content")
            ?: response.optJSONObject("content")
            ?: response
        val files = content.optJSONArray("files")
            ?: content.optJSONArray("file_infos")
            ?: JSONArray()
        for (index in 0 until files.length()) {
            val file = files.optJSONObject(index) ?: continue
            // Key and name each fall back through alternate fields; a file with neither is
            // skipped.
            val key = file.optString("quickkey").ifBlank { file.optString("quick_key") }
                .ifBlank { file.optString("id") }
            val name = file.optString("filename").ifBlank { file.optString("name") }
                .ifBlank { key }
            if (name.isBlank()) continue
            val link = file.getDownloadLink().ifBlank { buildMediaFireUrl(key, name) }
            parsedItems += ParsedDownloadEntry(
                key = joinWithPipe(name, link, key),
                id = key,
                name = name,
                url = link,
                kind = ItemType.File,
                sizeBytes = file.optLong("size", 0L),
                type = name.detectFileType(link),
                sourceUrl = url
            )
        }
        // more_chunks is checked at both levels, and paging stops when neither says yes or a chunk
        // is empty.
        val more = response.optString("more_chunks").equals("yes", ignoreCase = true) ||
            content.optString("more_chunks").equals("yes", ignoreCase = true)
        if (!more || files.length() == 0) break
    }
    if (parsedItems.isEmpty()) error("MediaFire 文件夹未返回文件")
    return ResolvedDownloadFolder(
        title = title,
        sourceUrl = url,
        note = "已解析 MediaFire 文件夹，下载时将自动获取直链",
        entries = parsedItems
    )
}
