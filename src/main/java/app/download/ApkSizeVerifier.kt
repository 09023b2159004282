/*
 * Checks a downloaded update APK's real length against the size recorded for the download, then
 * passes the file to AppConstants.downloadApkToFile with a verifying-phase copy task, all on the
 * IO dispatcher.
 */
package app.download

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ApkSizeVerifier(
    private val context: Context,
    private val session: UpdateInfo,
    private val info: UpdateDownloadResult,
) {
    suspend fun verify(): Unit = withContext(Dispatchers.IO) {
        val uri = info.uri
        val app = context.applicationContext
        // A missing descriptor, a failed open or a negative length all become -1, which the check
        // treats as unknown.
        val bytes = AppConstants.runCatching {
            app.contentResolver.openAssetFileDescriptor(uri, "r")?.use { descriptor ->
                descriptor.length
            }
        }.getOrNull()?.takeIf { value -> value >= 0L } ?: -1L
        val progress = info.totalBytes
        check(progress <= 0L || bytes <= 0L || progress == bytes) {
            "更新 APK 文件长度异常（下载记录 $progress 字节，实际 $bytes 字节）"
        }
        // Prefers the recorded total; for example, recorded 0 and actual 5000 gives 5000.
        val expectedTotal = if (progress > 0L) progress else bytes
        AppConstants.downloadApkToFile(
            context = app,
            info = session,
            expectedTotalBytes = expectedTotal,
            copyProgress = ApkCopyTask(app, UpdateApkCopyPhase.VERIFYING_FILE, uri),
        )
    }
}
