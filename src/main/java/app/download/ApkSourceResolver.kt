/*
 * Turns a local file or content URI into a FileProvider URI that the installer can open. A URI
 * from the app's own FileProvider is mapped back to its file, and a file under the app's files,
 * cache or external files directory is validated and shared in place. Anything else is streamed
 * into a temporary file under install-apks, checked by validateFile, renamed to a random name and
 * shared.
 */
package app.download

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import com.fenrotix.game.ApkInstallActivity
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.util.UUID

fun resolveApkSource(activity: ApkInstallActivity, url: String, fileName: String): PreparedApk {
    val uri = Uri.parse(url)
    val context: Context = activity

    // Only file and content URIs pass; any other scheme throws IllegalArgumentException with the
    // message below.
    require(uri.scheme in listOf("file", "content")) {
        "请先将 APK 下载到本机"
    }

    val providerFile = when {
        uri.scheme == "file" -> File(uri.path.orEmpty())
        // Map our own FileProvider URI back to a file below the matching root directory.
        uri.authority == "${context.packageName}.fileprovider" -> {
            val roots = uri.pathSegments.firstOrNull()?.let { segment ->
                when (segment) {
                    "files" -> context.filesDir
                    "cache" -> context.cacheDir
                    "external_files" -> context.getExternalFilesDir(null)
                    else -> null
                }
            }
            // canonicalFile resolves .. segments, so a path that climbs out of its root fails
            // startsWith and yields null, which sends the URI to the copy path.
            if (roots == null) null
            else File(roots, uri.pathSegments.drop(1).joinToString("/")).canonicalFile.takeIf { file ->
                file.toPath().startsWith(roots.canonicalFile.toPath())
            }
        }
        else -> null
    }

    // Files already inside the app's storage can be shared directly.
    if (providerFile != null) {
        val ownFile = providerFile.canonicalFile
        val roots = listOfNotNull(context.filesDir, context.cacheDir, context.getExternalFilesDir(null))
            .map { it.canonicalFile.toPath() }
        // A file URI outside the app's own roots is not shared in place but copied below.
        if (roots.any(ownFile.toPath()::startsWith)) {
            validateFile(context, providerFile)
            val exportedUri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                providerFile,
            )
            return PreparedApk(exportedUri, fileName.ifBlank { providerFile.name })
        }
    }

    // Otherwise copy the APK into private storage through a temporary file.
    val directory = File(context.filesDir, "install-apks").also { check(it.mkdirs() || it.isDirectory) }
    val finalFile = File(directory, "${UUID.randomUUID()}.apk")
    // The UUID has no dots, so the temp file is <uuid>.part.apk beside <uuid>.apk and the rename
    // stays in one directory.
    val tempFile = File(directory, "${finalFile.name.substringBefore(".")}.part.apk")
    try {
        (providerFile?.inputStream() ?: when (uri.scheme) {
            "file" -> File(uri.path.orEmpty()).inputStream()
            else -> context.contentResolver.openInputStream(uri)
        } ?: error("无法读取已下载的 APK")).use { input ->
            tempFile.outputStream().use { output -> input.copyTo(output) }
        }

        validateFile(context, tempFile)
        check(tempFile.renameTo(finalFile)) { "无法准备安装文件，请检查剩余空间" }

        val exportedUri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            finalFile,
        )
        return PreparedApk(exportedUri, fileName.ifBlank { "已下载的应用.apk" })
    } catch (error: Exception) {
        // A failure after the rename leaves no final file behind; the finally block removes the
        // temp file either way.
        finalFile.delete()
        throw error
    } finally {
        tempFile.delete()
    }
}

/**
 * An APK is a ZIP archive: anything empty or without the ZIP local file header is refused before
 * the installer sees it.
 */
internal fun validateFile(context: Context, file: File) {
    val header = ByteArray(4)
    // A missing path or a directory reads as -1 and a file under four bytes reads fewer, so both
    // fail the check.
    val read = if (file.isFile) file.inputStream().use { it.read(header) } else -1
    check(read == header.size && header.contentEquals(byteArrayOf(0x50, 0x4B, 0x03, 0x04))) {
        "下载内容不是有效的 APK（文件格式错误）"
    }
}
