package app.download

import android.content.Context
import java.io.File

internal suspend fun verifyApk(context: Context, update: UpdateInfo, file: File): File {
    val appContext = context.applicationContext
    if (!file.isFile) {
        throw IllegalStateException("下载完成的更新 APK 不存在")
    }

    var targetFile = getUpdateApkFile(appContext, update)
    // Move the downloaded APK to its expected location when it lives elsewhere
    if (file.canonicalFile != targetFile.canonicalFile) {
        // Canonical paths keep a file from being copied onto itself. Deleting the source is best
        // effort, and a failure is ignored.
        targetFile = downloadApkToFile(appContext, update, file.length()) { file.inputStream() }
        runCatching { file.delete() }
    }
    return targetFile
}
