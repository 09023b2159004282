/*
 * Holds shared, thread-safe download state with an IO coroutine scope, and chooses where a
 * download is saved. parseFileName extracts a name hint from a Content-Disposition header, which
 * getDownloadFile sanitizes into a path that does not exist yet.
 */
package app.download

import android.content.Context
import android.net.Uri
import android.os.Environment
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import okhttp3.Call

object DownloadFiles {
    /**
     * SupervisorJob keeps one failed download from cancelling the others launched in this scope.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    // Google Drive downloads by task key: the live HTTP call, ids stopped on purpose, the job.
    val activeDownloads = ConcurrentHashMap<String, Call>()
    val completedDownloads = ConcurrentHashMap.newKeySet<String>()
    val byUrl = ConcurrentHashMap<String, Job>()
    val byId = ConcurrentHashMap<String, String>()

    /**
     * Prefers the percent-decoded filename* UTF-8 value over the plain filename value; blank or
     * unmatched headers give an empty string, e.g. attachment; filename="a b.zip" gives a b.zip.
     */
    fun parseFileName(contentDisposition: String): String {
        if (contentDisposition.isBlank()) return ""
        val utf8Pattern = Regex("filename\\*\\s*=\\s*UTF-8''([^;]+)", RegexOption.IGNORE_CASE)
        val utf8Match = utf8Pattern.find(contentDisposition)
        val utf8Name = utf8Match?.groupValues?.getOrNull(1)
        if (utf8Name != null) return Uri.decode(utf8Name).trim('"', ' ')

        val pattern = Regex("filename\\s*=\\s*\"?([^\";]+)\"?", RegexOption.IGNORE_CASE)
        return pattern.find(contentDisposition)?.groupValues?.getOrNull(1)?.trim('"', ' ').orEmpty()
    }

    fun getDownloadFile(context: Context, hintName: String): File {
        // Falls back to an internal downloads folder when external storage is unavailable.
        val directory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            ?: File(context.filesDir, "downloads")
        val fileName = LinkUtils.sanitizeFileName(hintName.ifBlank { "google-drive-download.bin" })
        val initial = File(directory, fileName)
        if (!initial.exists()) return initial
        // Adds -1, -2 and so on before the extension until the name is free: if report.pdf exists
        // it becomes report-1.pdf, then report-2.pdf; a dotless data becomes data-1.
        val base = fileName.substringBeforeLast('.', fileName)
        val ext = fileName.substringAfterLast('.', "").takeIf { it.isNotBlank() && it != fileName }?.let { ".$it" }.orEmpty()
        var index = 1
        var candidate = File(directory, "$base-$index$ext")
        while (candidate.exists()) {
            index += 1
            candidate = File(directory, "$base-$index$ext")
        }
        return candidate
    }
}
