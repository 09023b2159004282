package app.download

import android.content.Context
import android.os.Environment
import java.io.File
import java.io.InputStream

/** Where the self-update's APK lands: update.apk in the app's Downloads folder. */
fun getUpdateApkFile(context: Context, info: UpdateInfo): File =
    File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir, "update.apk")

/**
 * Copies the update APK from [copyProgress]'s stream into [getUpdateApkFile], through a part file so
 * that a broken copy never stands as the APK; a known [expectedTotalBytes] must match what arrived.
 */
fun downloadApkToFile(context: Context, info: UpdateInfo, expectedTotalBytes: Long, copyProgress: () -> InputStream): File {
    val target = getUpdateApkFile(context, info)
    val part = File(target.parentFile, target.name + ".part")
    val copied = copyProgress().use { input -> part.outputStream().use { input.copyTo(it) } }
    if (expectedTotalBytes > 0 && copied != expectedTotalBytes) {
        part.delete()
        throw IllegalStateException("更新 APK 下载不完整（$copied/$expectedTotalBytes 字节）")
    }
    LinkUtils.moveFileSafely(part, target)
    return target
}
