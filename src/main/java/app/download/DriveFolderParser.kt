/*
 * Turns a Google Drive folder link into a titled list of downloadable files by fetching and
 * parsing the folder's HTML. The folder ID is taken from the link first. Then up to three
 * candidate pages are fetched in order: the embedded folder view, the link with hl=en added, and
 * the link as given. Each page is parsed by parseDriveFolderPage and filtered by the shared name
 * rules. The first candidate that yields at least one file is returned; each failure is logged and
 * remembered, so the last one can be rethrown when all candidates fail.
 */
package app.download

import android.net.Uri
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * 类名: DriveFolderParser
 * 作用: 解析 Google Drive 文件夹链接，识别文件列表及元数据信息
 */
class DriveFolderParser(
    private val url: String
) : suspend (CoroutineScope) -> ResolvedDownloadFolder {

    override suspend fun invoke(scope: CoroutineScope): ResolvedDownloadFolder {

        // 优先取路径中 folders 之后的段作为文件夹 ID，否则取 id 参数
        val folderId = runCatching { Uri.parse(url) }
            .getOrNull()
            ?.let { uri ->
                val host = uri.host.orEmpty().lowercase(Locale.ROOT)
                // Only Drive hosts, or URLs that LinkUtils.isStubUrl accepts, are read. For
                // example, a path /drive/folders/abc123 gives abc123, while open?id=abc123 falls
                // back to the id parameter.
                if (host.contains("drive.google.com") || LinkUtils.isStubUrl(url)) {
                    val segments = uri.pathSegments
                    val start = segments.indexOf("folders")

                    // A segment must follow folders, so a path ending in folders falls through to
                    // the id query parameter.
                    if (start >= 0 && start + 1 < segments.size) {
                        segments[start + 1].trim()
                    } else {
                        uri.getQueryParameter("id").orEmpty().trim()
                    }
                } else {
                    ""
                }
            }
            .orEmpty()
            .ifBlank {
                // A blank ID stops here before any network call, including the blank ID produced
                // by an unparsable URL or a foreign host.
                throw IllegalStateException(

                    "无法识别 Google Drive 文件夹"
                )
            }

        val client = OkHttpClient.Builder()
            .apply {
                connectTimeout(8L, TimeUnit.SECONDS)
                readTimeout(15L, TimeUnit.SECONDS)
                writeTimeout(18L, TimeUnit.SECONDS)
                dns(DohDnsResolver)
                followRedirects(true)
                followSslRedirects(true)
            }
            .build()

        // The folder ID is URL-encoded before the embedded view address is built.
        val embedded = LinkUtils.hostUrl("drive.google.com") + "/embeddedfolderview?id=" + Uri.encode(folderId) + "#list"

        // If the link cannot be rebuilt with hl=en, the original URL is used instead, and
        // distinct() below then drops the duplicate.
        val localized = runCatching {
            Uri.parse(url).buildUpon().appendQueryParameter("hl", "en").build().toString()
        }.getOrDefault(url)

        var lastError: Throwable? = null

        // 依次尝试各候选地址，第一个解析成功的结果即返回
        for (currentUrl in listOfNotNull(embedded, localized, url).distinct()) {

            val result = runCatching {

                val request = Request.Builder()
                    .url(currentUrl)
                    .header(
                        "User-Agent",
                        "Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0 Mobile Safari/537.36 LumaroGame/0.0.9"
                    )
                    .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
                    .header("Accept-Language", "zh-CN,zh;q=0.9,en;q=0.8")
                    .build()

                // Any non-2xx status fails only this candidate, and use closes the response either
                // way; a missing body is parsed as an empty page.
                val content = client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        throw IllegalStateException("HTTP ${response.code}")
                    }
                    response.body?.string() ?: ""
                }

                // The original url, not currentUrl, is passed along with the folder ID, whichever
                // candidate was fetched.
                val page = parseDriveFolderPage(content, url, folderId)

                // Folders, and names rejected by isIgnoredFileName or isDownloadableFileName, are
                // dropped. Only when nothing survives are fallbackDriveEntries tried, with the
                // same filter.
                val files = page.entries
                    .filter { entry ->
                        !entry.isFolder && !isIgnoredFileName(entry.name) && isDownloadableFileName(entry.name)
                    }
                    .ifEmpty {

                        fallbackDriveEntries(page.entries)
                            .filter { entry ->
                                !entry.isFolder && !isIgnoredFileName(entry.name) && isDownloadableFileName(entry.name)
                            }
                    }

                // An empty result counts as a failure, so the next candidate is tried.
                if (files.isEmpty()) {
                    throw IllegalStateException(

                        "源码未返回可下载文件"
                    )
                }

                // Entries sharing an id are collapsed to the first one, and a blank page title is
                // replaced with a default label.
                ResolvedDownloadFolder(
                    page.title.ifBlank { "Google Drive 文件" },
                    url,
                    "已从 Google Drive 页面源码读取文件列表",
                    files.distinctBy { entry -> entry.id }
                )
            }

            if (result.isSuccess) {
                return result.getOrThrow()
            }

            lastError = result.exceptionOrNull()
            Log.w("LumaroDownload", "Google Drive source parse failed via " + currentUrl + ": " + lastError?.message)
        }

        // The fallback exception cannot be reached in practice, because embedded is never null and
        // so at least one candidate is always tried.
        throw lastError ?: IllegalStateException("Google Drive 页面源码解析失败")
    }
}
