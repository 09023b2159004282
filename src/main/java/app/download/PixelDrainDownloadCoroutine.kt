/*
 * Runs each host attempt as a PixelDrainHostDownload on the IO dispatcher, using the spec's size,
 * name and options, and keeps the latest failure so it can be rethrown once the host list runs
 * out.
 */
package app.download

import android.content.Context
import android.net.Uri
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException

/** Tries each PixelDrain download host in turn and returns the first file that downloads. */
class PixelDrainDownloadCoroutine(
    private val spec: PixelDrainDownloadSpec,
    private val context: Context,
    private val progress: DownloadProgress,
) : suspend () -> File {

    override suspend fun invoke(): File {
        val hosts = AppFunctions.downloadHosts(spec.directUrl)
        var lastError: Throwable? = null
        for ((index, host) in hosts.withIndex()) {
            val result = runCatching {
                val expectedSize = spec.sizeBytes
                val fileName = spec.name
                val options = AppFunctions.downloadOptions(spec)
                // The second argument is the block itself, a suspend function object that returns
                // the downloaded file.
                withContext(
                    Dispatchers.IO,
                    PixelDrainHostDownload(context, host, options, expectedSize, progress, fileName),
                )
            }
            if (result.isSuccess) {
                return result.getOrThrow()
            }
            lastError = result.exceptionOrNull()
            // The last host's failure is not logged; it is thrown below instead.
            if (index < hosts.lastIndex) {
                Log.w(
                    "LumenDownload",
                    "PixelDrain update failed via " + Uri.parse(host).host + "; trying alternate host: " +
                        lastError?.message,
                    lastError,
                )
            }
        }
        // An empty host list leaves lastError null, so a new IOException is thrown.
        throw lastError ?: IOException("PixelDrain \u6240\u6709\u4e0b\u8f7d\u57df\u540d\u5747\u4e0d\u53ef\u7528")
    }
}
