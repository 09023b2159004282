package app.download

import android.content.Context
import java.io.File
import java.io.IOException
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore

/**
 * One PixelDrain host's try: downloads [url] in ranged parts side by side into the Downloads
 * folder, checks its length and SHA-256, and returns the file.
 */
class PixelDrainHostDownload(
    private val context: Context,
    private val url: String,
    private val options: DownloadOptions,
    private val expectedSize: Long,
    private val progress: DownloadProgress,
    private val fileName: String,
) : suspend (CoroutineScope) -> File {

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope): File {
        // The parts are cut from the file's length, which the PixelDrain info gave.
        if (expectedSize <= 0L) throw IOException("PixelDrain 文件大小未知")
        val part = File(context.cacheDir, "downloads/${LinkUtils.hashStringSha256(url)}.part")
        part.parentFile?.mkdirs()
        part.delete()
        val downloaded = AtomicLong(0L)
        try {
            coroutineScope {
                val reporter = launch {
                    while (true) {
                        progress.update(downloaded.get(), expectedSize)
                        delay(300L)
                    }
                }
                // At most three parts are fetched at the same time, as for MoguDrive's chunks.
                val parts = ParallelChunkCoroutine(
                    options.parts.coerceAtLeast(1), Semaphore(3), context, url, options, part, downloaded, AtomicLong(expectedSize), null,
                ) as suspend CoroutineScope.() -> Any?
                parts(this)
                reporter.cancel()
            }
            progress.update(downloaded.get(), expectedSize)
            DownloadVerifier.verifyDownloadedFile(part, fileName, expectedSize)
            val expected = options.sha256.trim().lowercase()
            if (expected.matches(Regex("^[a-f0-9]{64}$")) && LinkUtils.hashFileSha256(part) != expected) {
                throw IOException("PixelDrain 文件 SHA-256 校验失败")
            }
            val target = ChunkDownloader.targetFile(context, fileName)
            LinkUtils.moveFileSafely(part, target)
            return target
        } finally {
            part.delete()
        }
    }
}
