/*
 * Resolves a PixelDrain download item into a ResolvedDownloadFolder. An id found by parseDrivePath
 * is answered from fetchPixelDrainInfo as one file entry. Any other link is parsed as a share, and
 * its filesystem listing is fetched, trying each configured host until one answers. Children
 * become entries through parseEntry, and a share pointing at a single file becomes one entry built
 * from its own stat. File URLs are wrapped, together with name, size and hash, in the app's own
 * URI scheme.
 */
package app.download

import com.fenrotix.game.data.DownloadDto
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.util.Locale
import java.util.concurrent.TimeUnit

internal object PixelDrainResolver {

    suspend fun resolve(item: DownloadDto): ResolvedDownloadFolder {
        val sourceUrl = item.url.trimString()
        val singleFileId = parseDrivePath(sourceUrl)
        
        // A blank id falls through to the share listing. Missing info leaves host pixeldrain.net,
        // size 0 and an empty hash.
        if (singleFileId.isNotBlank()) {
            val info = fetchPixelDrainInfo(singleFileId)
            val actualHost = info?.host ?: "pixeldrain.net"
            val directUrl = buildPixelDrainDownloadUrl(singleFileId, actualHost)
            
            val apiName = info?.name.orEmpty()
            // The API name wins over one derived from the label and the direct URL.
            val name = apiName.ifBlank { fileNameFromUrl(item.label, directUrl) }
            val size = info?.sizeBytes ?: 0L
            val sha = info?.sha256.orEmpty()

            // appendQueryParameter encodes each value, so the direct and source URLs survive
            // intact inside the query.
            val sysUrl = android.net.Uri.Builder()
                .scheme("fenrotix-pixeldrain")
                .authority("download")
                .appendQueryParameter("id", singleFileId)
                .appendQueryParameter("name", name)
                .appendQueryParameter("size", size.toString())
                .appendQueryParameter("sha256", sha)
                .appendQueryParameter("direct", directUrl)
                .appendQueryParameter("source", sourceUrl)
                .build().toString()

            val folderName = item.label.ifBlank { "PixelDrain 文件" }
            val entry = ParsedDownloadEntry(
                key = joinWithPipe(name, sysUrl, singleFileId), id = singleFileId, name = name, url = sysUrl,
                kind = ItemType.File, sizeBytes = size,
                type = name.detectFileType(directUrl),
                sourceUrl = sourceUrl
            )
            return ResolvedDownloadFolder(
                title = folderName,
                sourceUrl = sourceUrl,
                entries = listOf(entry),
                note = "已解析 PixelDrain 文件"
            )
        }

        // Links that are neither a file id nor a parseable share fail here.
        val parsed = parsePixeldrainUrl(sourceUrl) ?: error("无法识别 PixelDrain 文件或共享目录")
        // Uses short timeouts, resolves DNS through DohDnsResolver, and follows redirects on both
        // plain and TLS hops.
        val client = OkHttpClient.Builder()
            .connectTimeout(8, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).writeTimeout(18, TimeUnit.SECONDS)
            .dns(DohDnsResolver).followRedirects(true).followSslRedirects(true).build()

        var liveHost = "pixeldrain.net"
        var targetJson: JSONObject? = null
        var lastError: Throwable? = null

        // Hosts are tried in list order. The first success fixes liveHost for every URL built
        // later, and each failure is logged and kept as lastError.
        for (h in AppConstants.pixelDrainHosts) {
            val result = runCatching {
                val apiUrl = buildFilesystemUrl(parsed, includeStat = true, downloadMode = false, host = h, maxDepth = 4)
                client.newCall(
                    Request.Builder().url(apiUrl)
                        .header(
                            "User-Agent",
                            "Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0 Mobile Safari/537.36 FenrotixGame/0.0.9"
                        )
                        .header("Accept", "application/json, text/plain, */*")
                        .build()
                ).execute().use { response ->
                    val body = response.body?.string().orEmpty()
                    // The body is read inside use, so the response is closed either way. A non-2xx
                    // code, a blank body or unparseable JSON each count as a failure for this
                    // host.
                    if (!response.isSuccessful) error("HTTP ${response.code}")
                    if (body.isBlank()) error("返回为空")
                    JSONObject(body)
                }
            }
            if (result.isSuccess) { targetJson = result.getOrNull(); liveHost = h; break }
            lastError = result.exceptionOrNull()
            android.util.Log.w("FenrotixDownload", "PixelDrain API failed via $h: ${lastError?.message}")
        }

        // With no success, or an empty host list, this fails with the last error's message, or a
        // fixed text when that is blank or missing.
        val json = targetJson ?: error("PixelDrain 文件系统访问失败：${lastError?.message?.ifBlank { "所有域名均不可用" } ?: "所有域名均不可用"}")

        val pathArray = json.optJSONArray("path")
        // The last path element is the stat of the linked node; a missing or empty path leaves
        // rootName and rootType blank.
        val rootStat = if (pathArray != null && pathArray.length() > 0) pathArray.optJSONObject(pathArray.length() - 1) else null
        val rootName = rootStat?.optString("name").orEmpty()
        val rootType = rootStat?.optString("type").orEmpty().lowercase(Locale.ROOT)
        val children = json.opt("children")
        val entries = mutableListOf<ParsedDownloadEntry>()

        // children may be an array or an object whose values are stats; non-object items are
        // skipped.
        if (children is org.json.JSONArray) {
            for (i in 0 until children.length()) {
                children.optJSONObject(i)?.let { parseEntry(liveHost, parsed, sourceUrl, entries, it) }
            }
        } else if (children is JSONObject) {
            val iterator = children.keys()
            while (iterator.hasNext()) {
                children.optJSONObject(iterator.next())?.let { parseEntry(liveHost, parsed, sourceUrl, entries, it) }
            }
        }

        // An empty listing whose root is a file turns the root stat itself into the only entry.
        if (entries.isEmpty() && rootType == "file") {
            val name = rootName.ifBlank { fileNameFromUrl(item.label, sourceUrl) }
            // The root's own path, if present and parseable, gives the target; otherwise the
            // parsed link does.
            val targetForFile = rootStat?.optString("path").orEmpty().let { fp ->
                if (fp.isNotBlank()) parsePixeldrainUrl("https://$liveHost/api/filesystem$fp") ?: parsed else parsed
            }
            // Build the direct link, then wrap it in the custom scheme
            val directUrl = buildFilesystemUrl(targetForFile, false, true, liveHost, 2)
            // file_size beats size, and negatives clamp to 0. For example, size 120 alone gives
            // 120, and file_size -1 gives 0.
            val size = rootStat?.optLong("file_size", rootStat.optLong("size", 0))?.coerceAtLeast(0L) ?: 0L
            val sha = rootStat?.readSha256().orEmpty()

            val sysUrl = android.net.Uri.Builder()
                .scheme("fenrotix-pixeldrain")
                .authority("download")
                .appendQueryParameter("id", targetForFile.shareId)
                .appendQueryParameter("name", name)
                .appendQueryParameter("size", size.toString())
                .appendQueryParameter("sha256", sha)
                .appendQueryParameter("direct", directUrl)
                .appendQueryParameter("source", sourceUrl)
                .build().toString()

            entries += ParsedDownloadEntry(
                key = joinWithPipe(name, sysUrl, targetForFile.shareId), id = targetForFile.shareId,
                name = name, url = sysUrl,
                kind = ItemType.File, sizeBytes = size,
                type = name.detectFileType(directUrl),
                sourceUrl = sourceUrl
            )
        }

        // Also reached when every child was skipped, e.g. a listing of only index files.
        if (entries.isEmpty()) error("PixelDrain 共享目录未返回可下载文件")
        // Title order: root name, then item label, then a fixed text.
        val folderName = rootName.ifBlank { item.label.ifBlank { "PixelDrain 文件" } }
        // Any root type other than file, blank included, is described as a shared directory.
        val note = "已读取 PixelDrain ${if (rootType == "file") "文件" else "共享目录"}"
        return ResolvedDownloadFolder(folderName, sourceUrl, note, entries)
    }

    /**
     * Appends one child stat to output as an entry. The child is dropped when its name is blank,
     * isIndexFile accepts it, or its path does not parse.
     */
    private fun parseEntry(host: String, root: PixelDrainTarget, sourceUrl: String, output: MutableList<ParsedDownloadEntry>, stats: JSONObject) {
        val name = stats.optString("name").trim()
        if (name.isBlank() || name.isIndexFile()) return
        val typeValue = stats.optString("type")
        // dir, directory and folder, in any case, mark a folder; every other type is a file.
        val isFolder = typeValue.lowercase(Locale.ROOT) == "dir" || typeValue.lowercase(Locale.ROOT) == "directory" || typeValue.lowercase(Locale.ROOT) == "folder"
        val itemPath = stats.optString("path").trim()
        // Without a path, the name is appended to the root's segments, e.g. share abc at [games]
        // plus x.zip gives abc/games/x.zip.
        val target = if (itemPath.isNotBlank()) parsePixeldrainUrl("https://$host/api/filesystem$itemPath") ?: return
                     else PixelDrainTarget(root.shareId, ArrayList(root.pathSegments + name))
        
        // Folders link to the share page: the host URL plus /d/ and the path-encoded share id and
        // segments. Files get the direct download URL.
        val downloadUrl = if (isFolder) "${LinkUtils.hostUrl(host)}/d/${(listOf(target.shareId) + target.pathSegments).joinToString("/") { it.encodePathSegment() }}" 
                          else buildFilesystemUrl(target, false, true, host, 2)
        
        val id = stats.optString("id").trim().ifBlank { target.shareId }
        val size = stats.optLong("file_size", stats.optLong("size", 0)).coerceAtLeast(0L)
        
        // 将真实的直连 URL 封装到自定义 Scheme 中
        val finalUrl = if (isFolder) {
            downloadUrl
        } else {
            val sha = stats.readSha256()
            android.net.Uri.Builder()
                .scheme("fenrotix-pixeldrain")
                .authority("download")
                .appendQueryParameter("id", id)
                .appendQueryParameter("name", name)
                .appendQueryParameter("size", size.toString())
                .appendQueryParameter("sha256", sha)
                .appendQueryParameter("direct", downloadUrl)
                .appendQueryParameter("source", sourceUrl)
                .build().toString()
        }

        // Folders get the fixed type pixeldrain-folder and a plain link; the key joins name, final
        // URL and id.
        output.add(
            ParsedDownloadEntry(
                key = joinWithPipe(name, finalUrl, id), id = id, name = name, url = finalUrl,
                kind = if (isFolder) ItemType.Folder else ItemType.File, sizeBytes = size,
                type = if (isFolder) "pixeldrain-folder" else name.detectFileType(downloadUrl),
                sourceUrl = sourceUrl
            )
        )
    }
}
