package app.download

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.net.Uri
import okhttp3.OkHttpClient
import okhttp3.Request
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.Locale
import java.util.concurrent.TimeUnit

// Link helpers that the resolvers call unqualified; the facades' members of the same names call these.

private val http by lazy {
    OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS)
        .dns(DohDnsResolver).followRedirects(true).followSslRedirects(true).build()
}

/** Key of a parsed entry: name, link and id joined with '|'. */
fun joinWithPipe(name: String, url: String, id: String): String = "$name|$url|$id"

fun String.trimString(): String = trim()

/** Lower-case extension of the name, else of the link's path; "file" when neither has one. */
fun String.detectFileType(url: String): String {
    fun ext(value: String) = value.substringBefore('?').substringBefore('#').substringAfterLast('/')
        .substringAfterLast('.', "").lowercase(Locale.ROOT).takeIf { it.length in 1..8 && it.all(Char::isLetterOrDigit) }
    return ext(this) ?: ext(Uri.parse(url).path.orEmpty()) ?: "file"
}

/** The last path segment of a link, decoded; blank when the link has none. */
fun String.extractFileNameFromUrl(): String =
    runCatching { Uri.parse(this).lastPathSegment.orEmpty() }.getOrDefault("").trim()

/** A name for a file from its link when the link ends in a file name, else the label, else "download". */
fun fileNameFromUrl(label: String, url: String): String {
    val fromUrl = url.extractFileNameFromUrl()
    return when {
        fromUrl.contains('.') -> fromUrl
        label.isNotBlank() -> label.trim()
        else -> fromUrl.ifBlank { "download" }
    }
}

fun String.encodePathSegment(): String = Uri.encode(this)

fun String.isIndexFile(): Boolean = IndexFileFilter.isIndexFile(this)

fun timeSortKey(task: StoredDownloadTask): Long = task.createdAt

// PixelDrain

/** What PixelDrain's file info gives for one file, and the host that answered. */
data class PixelDrainFileInfo(val host: String, val name: String, val sizeBytes: Long, val sha256: String)

/** The file id of a single-file link (`/u/<id>`, `/api/file/<id>`); blank for anything else. */
fun parseDrivePath(url: String): String {
    val segments = runCatching { Uri.parse(url).pathSegments }.getOrNull().orEmpty()
    return when {
        segments.size >= 2 && segments[0] == "u" -> segments[1]
        segments.size >= 3 && segments[0] == "api" && segments[1] == "file" -> segments[2]
        else -> ""
    }
}

/** Asks each PixelDrain host in turn for a file's info; null when none answers. */
fun fetchPixelDrainInfo(fileId: String): PixelDrainFileInfo? {
    for (host in AppConstants.pixelDrainHosts) {
        val json = runCatching {
            http.newCall(Request.Builder().url("${LinkUtils.hostUrl(host)}/api/file/${fileId.encodePathSegment()}/info").build())
                .execute().use { response ->
                    if (!response.isSuccessful) error("HTTP ${response.code}")
                    JSONObject(response.body?.string().orEmpty())
                }
        }.getOrNull() ?: continue
        return PixelDrainFileInfo(host, json.optString("name"), json.optLong("size", 0L), json.readSha256())
    }
    return null
}

fun buildPixelDrainDownloadUrl(fileId: String, host: String): String =
    "${LinkUtils.hostUrl(host)}/api/file/${fileId.encodePathSegment()}?download"

/** A filesystem share from a `/d/<share>/<path>` or `/api/filesystem/<share>/<path>` link. */
fun parsePixeldrainUrl(url: String): PixelDrainTarget? {
    val segments = runCatching { Uri.parse(url).pathSegments }.getOrNull().orEmpty()
    val rest = when {
        segments.firstOrNull() == "d" -> segments.drop(1)
        segments.take(2) == listOf("api", "filesystem") -> segments.drop(2)
        else -> return null
    }
    val shareId = rest.firstOrNull()?.takeIf { it.isNotBlank() } ?: return null
    return PixelDrainTarget(shareId, ArrayList(rest.drop(1)))
}

/** The filesystem API link of a target: with its stat and children, or as a download. */
fun buildFilesystemUrl(target: PixelDrainTarget, includeStat: Boolean, downloadMode: Boolean, host: String, maxDepth: Int): String {
    val path = (listOf(target.shareId) + target.pathSegments).joinToString("/") { it.encodePathSegment() }
    val query = when {
        downloadMode -> "?download"
        includeStat -> "?stat&depth=$maxDepth"
        else -> ""
    }
    return "${LinkUtils.hostUrl(host)}/api/filesystem/$path$query"
}

fun JSONObject.readSha256(): String = optString("sha256_sum").ifBlank { optString("hash_sha256") }.ifBlank { optString("sha256") }.trim().lowercase(Locale.ROOT)

// MediaFire

/** A MediaFire direct-download link (`download<n>.mediafire.com`), not a file's page. */
fun String.isMediafireUrl(): Boolean {
    val uri = runCatching { Uri.parse(this) }.getOrNull() ?: return false
    val host = uri.host.orEmpty().lowercase(Locale.ROOT)
    return (host.startsWith("download") && host.endsWith(".mediafire.com")) ||
        (LinkUtils.isStubUrl(this) && uri.pathSegments.firstOrNull() == "mf")
}

/** A link that names a file to download by its extension. */
fun String.isDirectDownloadUrl(): Boolean =
    Regex("\\.(apk|apks|zip|rar|7z|exe|msi|dmg|pkg|ipa|tar|gz|bz2|xz|iso|bin)$", RegexOption.IGNORE_CASE)
        .containsMatchIn(runCatching { Uri.parse(this).path }.getOrNull().orEmpty())

fun String.resolveDownloadUrl(): String = LinkUtils.resolveDownloadUrl(this)

/** The activity a context stands for, through any wrappers; null for the application context. */
fun Context.findActivity(): Activity? {
    var current: Context? = this
    while (current is ContextWrapper) {
        if (current is Activity) return current
        current = current.baseContext
    }
    return null
}

/** The quick key of a file link (`/file/<key>/…`, `/?<key>`, `quick_key=`), or a bare key. */
fun parseQuickKey(url: String): String {
    val value = url.trim()
    if (!value.contains('/')) return value
    val uri = Uri.parse(value)
    uri.getQueryParameter("quick_key")?.takeIf { it.isNotBlank() }?.let { return it }
    val segments = uri.pathSegments
    val index = segments.indexOfFirst { it.equals("file", true) || it.equals("download", true) }
    if (index >= 0) return segments.getOrNull(index + 1).orEmpty()
    return uri.query?.takeIf { it.matches(Regex("[A-Za-z0-9]+")) }.orEmpty()
}

/** One MediaFire API call; its `response` object, or an error with the API's message. */
fun requestMediaFireApi(url: String): JSONObject {
    val body = http.newCall(Request.Builder().url(url.replaceFirst("https://www.mediafire.com", LinkUtils.hostUrl("www.mediafire.com"))).build())
        .execute().use { response ->
            if (!response.isSuccessful) error("MediaFire 接口返回异常（HTTP ${response.code}）")
            response.body?.string().orEmpty()
        }
    val json = JSONObject(body)
    val result = json.optJSONObject("response") ?: json
    if (!result.optString("result").equals("success", ignoreCase = true)) {
        error(result.optString("message").ifBlank { "MediaFire 接口返回失败" })
    }
    return result
}

fun JSONObject.getDownloadLink(): String = optJSONObject("links")?.optString("normal_download").orEmpty()

fun buildMediaFireUrl(key: String, name: String): String =
    "${LinkUtils.hostUrl("www.mediafire.com")}/file/${key.encodePathSegment()}/${name.encodePathSegment()}/file"

// Google Drive folder pages

/**
 * The entries of a Drive folder page (`embeddedfolderview`): files become in-app Drive download links,
 * sub-folders keep their folder link.
 */
fun parseDriveFolderPage(html: String, sourceUrl: String, folderId: String): GoogleDriveSourceParseResult {
    val title = Regex("<title[^>]*>(.*?)</title>", setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL))
        .find(html)?.groupValues?.get(1).orEmpty().let { android.text.Html.fromHtml(it, android.text.Html.FROM_HTML_MODE_LEGACY).toString().trim() }
    val entries = Regex("""id="entry-([^"]+)"[\s\S]*?<a href="([^"]+)"[\s\S]*?class="flip-entry-title">([^<]*)<""")
        .findAll(html)
        .map { match ->
            val (id, link, rawName) = match.destructured
            val name = android.text.Html.fromHtml(rawName, android.text.Html.FROM_HTML_MODE_LEGACY).toString().trim()
            if (link.contains("/folders/")) {
                ParsedDownloadEntry(joinWithPipe(name, link, id), id, name, link, ItemType.Folder, 0L, "gdrive-folder", sourceUrl)
            } else {
                val url = Uri.Builder().scheme("fenrotix-gdrive").authority("download")
                    .appendQueryParameter("id", id).appendQueryParameter("name", name)
                    .appendQueryParameter("source", LinkUtils.buildDriveViewUrl(id)).build().toString()
                ParsedDownloadEntry(joinWithPipe(name, url, id), id, name, url, ItemType.File, 0L, name.detectFileType(link), sourceUrl)
            }
        }
        .toList()
    return GoogleDriveSourceParseResult(title.ifBlank { folderId }, entries)
}

/** Files a folder carries for the desktop, not for the user. */
fun isIgnoredFileName(name: String): Boolean {
    val lower = name.trim().lowercase(Locale.ROOT)
    return lower in setOf("desktop.ini", "thumbs.db", ".ds_store") || lower.startsWith("~$") || lower.isIndexFile()
}

/** A file name with an extension. */
fun isDownloadableFileName(name: String): Boolean = name.trim().substringAfterLast('.', "").let { ext ->
    ext.length in 1..8 && ext.all(Char::isLetterOrDigit) && !name.trim().startsWith(".$ext")
}

/** Uploads listed without an extension, saved as `.bin`, when a folder has no other file. */
fun fallbackDriveEntries(entries: List<ParsedDownloadEntry>): List<ParsedDownloadEntry> = entries
    .filter { !it.isFolder && it.name.isNotBlank() && !isDownloadableFileName(it.name) }
    .map { it.copy(name = "${it.name}.bin") }

/** A size as a page shows it ("1.5 MB", "820 KB", "12345"), in bytes; 0 when there is none. */
fun parseSize(text: String): Long {
    val match = Regex("""(\d+(?:\.\d+)?)\s*([KMGT]?B)?""", RegexOption.IGNORE_CASE).find(text.trim()) ?: return 0L
    val unit = when (match.groupValues[2].uppercase(Locale.ROOT)) {
        "KB" -> 1L shl 10
        "MB" -> 1L shl 20
        "GB" -> 1L shl 30
        "TB" -> 1L shl 40
        else -> 1L
    }
    return (match.groupValues[1].toDouble() * unit).toLong()
}

/** The MediaFire folder read from its page in a hidden WebView, when its API could not list it. */
suspend fun runMediaFireWebView(context: Context, message: String, url: String): ResolvedDownloadFolder =
    coroutineScope { MediaFireScraper(context, message, url).scrape(this) }

/** Resolves the direct links of a folder read from its page, so that its downloads start at once. */
suspend fun preFetchDownloadGroupLinks(group: ResolvedDownloadFolder) = withContext(Dispatchers.IO) {
    group.entries.filter { !it.isFolder && !DownloadRegistry.directLinks.containsKey(it.url) }.forEach { entry ->
        runCatching { resolveMediaFireLink(entry.url) }.onSuccess { DownloadRegistry.directLinks[entry.url] = it }
    }
}
