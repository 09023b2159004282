package app.download

import android.net.Uri
import com.fenrotix.game.data.DownloadDto
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlin.coroutines.coroutineContext

/**
 * Reads what a post's download link holds, by the host it points at; null for a link the app does
 * not resolve itself (it opens in the browser).
 */
class DownloadUrlResolver {

    suspend fun resolveFolderUrl(url: URL): ResolvedDownloadFolder = resolveMediaFireFolder(url.toString())

    suspend fun resolve(download: DownloadDto, url: String): ResolvedDownloadFolder? {
        val uri = Uri.parse(url)
        val host = uri.host.orEmpty().lowercase()
        val segments = uri.pathSegments
        return when {
            host.contains("pixeldrain") || (LinkUtils.isStubUrl(url) && (parsePixeldrainUrl(url) != null || parseDrivePath(url).isNotBlank())) ->
                PixelDrainResolver.resolve(download)
            (host.endsWith("drive.google.com") || LinkUtils.isStubUrl(url)) && "folders" in segments ->
                coroutineScope { DriveFolderParser(url)(this) }
            host.endsWith("drive.google.com") || (LinkUtils.isStubUrl(url) && segments.take(2) == listOf("file", "d")) -> {
                val fileId = segments.getOrNull(2)?.takeIf { segments.getOrNull(0) == "file" } ?: uri.getQueryParameter("id")
                    ?: error("无法识别 Google Drive 文件")
                GoogleDriveResolver(download, fileId).resolve()
            }
            LinkUtils.isMediafireLink(url) && "folder" in segments -> resolveMediaFireFolder(url)
            LinkUtils.isMediafireLink(url) && parseQuickKey(url).isNotBlank() ->
                // The Java coroutine body reads the file's name and size; its direct link comes when it downloads.
                @Suppress("UNCHECKED_CAST")
                withContext(coroutineContext, MediaFireResolveCoroutine(download, null, url) as suspend CoroutineScope.() -> ResolvedDownloadFolder)
            AppConstants.parseShareLink(url) != null -> MoguShareResolver(url).resolve()
            else -> null
        }
    }
}
