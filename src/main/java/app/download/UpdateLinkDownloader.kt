/*
 * Runs the update download for a Compose screen, trying links in order and reporting progress
 * through the shared loading and message states. For each link, run() resolves a direct APK URL,
 * then saves it with LinkUtils.saveToDownloads. The first success ends the loop. If every link
 * fails, the message shows the last error and tells the user to visit the update page by hand.
 */
package app.download

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class UpdateLinkDownloader(
    private val config: UpdateInfo,
    private val loading: MutableState<Boolean>,
    private val message: MutableState<String>,
    private val appContext: Context
) {
    suspend fun run() {
        loading.value = true
        // An empty link list falls back to the single downloadUrl. take(2) caps the attempts at
        // two even when more links are configured.
        val links = config.downloadLinks.ifEmpty {
            if (config.downloadUrl.isBlank()) emptyList() else listOf(UpdateLink(config.downloadUrl, config.downloadLabel))
        }.take(2)
        if (links.isEmpty()) {
            message.value = "自动更新没有找到下载链接，请手动访问更新页面"
            loading.value = false
            return
        }

        var installed = false
        var lastError = ""
        for ((index, link) in links.withIndex()) {
            message.value = "正在解析更新下载链接 ${index + 1}/${links.size}"
            val result = runCatching {
                Log.i("FenrotixDownload", "Trying update link ${index + 1}/${links.size}: ${link.url}")
                val directUrl = LinkUtils.resolveApkDownloadUrl(appContext, link.url)
                Log.i("FenrotixDownload", "Resolved update APK ${index + 1}/${links.size}: $directUrl")
                message.value = "正在下载更新 APK ${index + 1}/${links.size}"
                LinkUtils.saveToDownloads(appContext, config, directUrl)
            }
            // Cancellation is rethrown so the coroutine stops, instead of being counted as a
            // failed link and moving on to the backup.
            result.onFailure { if (it is CancellationException) throw it }
            if (result.isSuccess) {
                installed = true
                message.value = "更新 APK 已下载，正在打开安装界面"
                break
            }
            // A null or blank exception message falls back to generic text. Only the latest
            // failure is kept for the final message.
            lastError = result.exceptionOrNull()?.message?.ifBlank { "更新下载失败" } ?: "更新下载失败"
            Log.w("FenrotixDownload", "Update link ${index + 1}/${links.size} failed: $lastError", result.exceptionOrNull())
            // The 500 ms pause happens only before a backup link, never after the last one.
            if (index < links.lastIndex) {
                message.value = "下载源 ${index + 1} 失败，正在尝试备用链接"
                delay(500)
            }
        }
        if (!installed) message.value = "自动下载失败：$lastError\n请手动访问更新页面"
        loading.value = false
    }
}
