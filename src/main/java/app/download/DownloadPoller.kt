/*
 * Polls DownloadManager about once a second for a single download until it succeeds or fails.
 * Success returns the downloaded file's URI and total size; failure throws with the status reason.
 * Each cursor is closed before the delay.
 */
package app.download

import android.app.DownloadManager
import android.content.Context
import kotlinx.coroutines.delay

suspend fun pollDownload(
    context: Context,
    downloadId: Long,
): UpdateDownloadResult {
    val downloads = context.applicationContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    while (true) {
        val cursor = downloads.query(DownloadManager.Query().setFilterById(downloadId))
            ?: error("无法读取更新下载状态")
        val info = cursor.use { query ->
            check(query.moveToFirst()) { "更新下载任务不存在" }
            val status = query.getInt(query.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
            when (status) {
                DownloadManager.STATUS_SUCCESSFUL -> {
                    val downloaded = query.getLong(
                        query.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR),
                    )
                    val total = query.getLong(
                        query.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES),
                    )
                    // A total of zero or less means the size is unknown, so only a known size is
                    // compared with the bytes received; for example 900 of 1000 throws.
                    check(total <= 0L || downloaded == total) {
                        "更新 APK 下载不完整（$downloaded/$total 字节）"
                    }
                    val uri = checkNotNull(downloads.getUriForDownloadedFile(downloadId)) {
                        "更新 APK 文件不可用"
                    }
                    UpdateDownloadResult(uri, total)
                }
                DownloadManager.STATUS_FAILED -> {
                    val reason = query.getInt(query.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON))
                    error("更新下载失败（错误码 $reason）")
                }
                else -> null
            }
        }
        // The delay runs even after success, so a finished download returns about a second later;
        // every other status loops again.
        delay(1_000)
        if (info != null) return info
    }
}
