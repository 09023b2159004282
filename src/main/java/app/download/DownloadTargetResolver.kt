/*
 * Picks a way to turn a download's link into a folder listing, based on its host and path. Drive
 * folder links try DownloadUrlResolver on the IO dispatcher and fall back to DriveFileScraper on
 * the main thread. Gofile links go to LoadContentJob. MediaFire folder links try resolveFolderUrl,
 * then a WebView. All other links go straight to resolve.
 */
package app.download

import android.content.Context
import android.net.Uri
import com.fenrotix.game.data.DownloadDto
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import java.net.URL

class DownloadTargetResolver(
    private val context: Context,
    private val download: DownloadDto
) {

    suspend operator fun invoke(): ResolvedDownloadFolder? {
        val url = download.url.trimString()
        val uri = runCatching { Uri.parse(url) }.getOrNull()
        // A link that cannot be parsed leaves host empty, so none of the host checks match.
        val host = uri?.host.orEmpty().lowercase()
        val mediaFireHost = host == "mediafire.com" || host.endsWith(".mediafire.com")
        val mediaFireFolderUrl = mediaFireHost && uri?.pathSegments?.lastOrNull()
            ?.equals("folder", ignoreCase = true) == true
        // A Drive folder whose page source lists no file is read from its rendered view in a hidden WebView.
        if ((host.endsWith("drive.google.com") || LinkUtils.isStubUrl(url)) && uri?.pathSegments?.contains("folders") == true) {
            return runCatching { withContext(Dispatchers.IO) { DownloadUrlResolver().resolve(download, url) } }.getOrElse { error ->
                if (error is CancellationException) throw error
                withContext(Dispatchers.Main) { coroutineScope { with(DriveFileScraper) { scan(context, url) } } }
            }
        }
        // A Gofile folder is read through its content API, else from its page in a hidden WebView.
        if (AppConstants.isGofileUrl(url)) {
            return LoadContentJob(context, url)()
        }
        return if (mediaFireFolderUrl) {
            runCatching {
                withContext(Dispatchers.IO) {
                    val resolved = URL(url)
                    (DownloadUrlResolver().resolveFolderUrl(resolved))
                }
            }.getOrElse { error ->
                withContext(Dispatchers.Main) {
                    (runMediaFireWebView(context, error.message.orEmpty(), url))
                }
            }
        } else {
            // This path has no fallback, so any resolver failure reaches the caller.
            withContext(Dispatchers.IO) {
                (DownloadUrlResolver().resolve(download, url))
            }
        }
    }
}
