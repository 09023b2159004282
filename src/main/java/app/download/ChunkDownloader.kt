/*
 * Downloads a file in numbered chunks into a cache directory derived from the download id, then
 * joins the chunks, checks the result and moves it into the app's downloads folder. Chunk files
 * that already have the expected length are kept, so a repeated call with the same id resumes.
 * downloadFile first sums those finished chunks, then runs downloadChunkWithRetry for every index,
 * at most three at a time. Each try goes through downloadChunk, which streams into a .download
 * file and renames it to the chunk file only when its length is right. One shared AtomicLong
 * counts bytes across all chunks, and another holds the time of the last progress write, which
 * reportProgress uses to throttle ProgressDns.saveProgress. downloadPart is a separate path that
 * writes one byte range of a URL straight into its place in a shared file.
 */
package app.download

import android.content.Context
import android.os.Environment
import android.os.SystemClock
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import okhttp3.OkHttpClient
import okhttp3.Request

internal object ChunkDownloader {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    // Ids with a running job; ids stopped on purpose (their job saves nothing); the jobs by id.
    val activeFiles = ConcurrentHashMap.newKeySet<String>()
    val failedFiles = ConcurrentHashMap.newKeySet<String>()
    val fileLocks = ConcurrentHashMap<String, Job>()
    /**
     * Connects within 15 s and waits up to 45 s between reads; a write timeout of 0 means no limit
     * in OkHttp. Redirects are followed, including switches between http and https.
     */
    private val httpClient = OkHttpClient.Builder().apply {
        connectTimeout(15, TimeUnit.SECONDS)
        readTimeout(45, TimeUnit.SECONDS)
        writeTimeout(0, TimeUnit.SECONDS)
        followRedirects(true)
        followSslRedirects(true)
    }.build()

    @JvmStatic
    suspend fun downloadFile(
        context: Context,
        downloadId: String,
        spec: MoguDriveDownloadSpec
    ): File {
        // Negative sizes count as 0, and the chunk size is at least 1. For example, 10 bytes with
        // chunks of 4 give (10 + 3) / 4 = 3 chunks, the last holding 2 bytes; an unknown size
        // gives one chunk.
        val totalBytes = spec.sizeBytes.coerceAtLeast(0L)
        val chunkSize = spec.chunkSize.coerceAtLeast(1L)
        val chunkCount = if (totalBytes > 0L) {
            ((totalBytes + chunkSize - 1) / chunkSize).toInt().coerceAtLeast(1)
        } else {
            1
        }
        // The directory name depends only on downloadId, so chunk files left by an earlier run
        // with the same id are found by the length checks below.
        val tempDir = File(context.cacheDir, "mogudrive/${LinkUtils.hashStringSha256(downloadId)}").apply { mkdirs() }
        // An exactly empty file needs no network: an empty assembled.tmp is created, synced,
        // checked against the hash and moved. A negative size does not take this path and is
        // fetched as one chunk of unknown length.
        if (spec.sizeBytes == 0L) {
            val target = targetFile(context, spec.name)
            val assembled = File(tempDir, "assembled.tmp")
            FileOutputStream(assembled).use { it.fd.sync() }
            try {
                verifyMd5(spec, assembled)
            } catch (exception: Throwable) {
                assembled.delete()
                tempDir.deleteRecursively()
                throw IntegrityException(exception)
            }
            LinkUtils.moveFileSafely(assembled, target)
            ProgressDns.saveProgress(
                context = context,
                key = downloadId,
                status = 8,
                downloadedBytes = 0L,
                totalBytes = 0L,
                actualPath = target.absolutePath
            )
            tempDir.deleteRecursively()
            return target
        }
        // The starting count is the bytes of chunks already complete. For example, with 10 bytes
        // in chunks of 4, if chunk-0 has 4 bytes and chunk-2 has only 1 byte, the count starts at
        // 4 and chunk-2 is fetched again.
        val reported = AtomicLong(
            (0 until chunkCount).fold(0L) { sum, index ->
                val chunk = chunkFile(tempDir, index)
                val expected = if (totalBytes <= 0L) {
                    0L
                } else if (index == chunkCount - 1) {
                    (totalBytes - index * chunkSize).coerceAtLeast(0L)
                } else {
                    chunkSize
                }
                if (chunk.isFile && (expected <= 0L || chunk.length() == expected)) {
                    sum + chunk.length()
                } else {
                    sum
                }
            }
        )
        // Progress with status 2 and the resumed count is written before any request is made.
        ProgressDns.saveProgress(
            context = context,
            key = downloadId,
            status = 2,
            downloadedBytes = reported.get(),
            totalBytes = totalBytes
        )
        // At most three chunks are fetched at the same time.
        val semaphore = Semaphore(3)
        // This starts at 0 and is passed to every chunk as lastReportAt, so it holds the clock
        // time of the last progress write shared by all chunks, not a byte count.
        val chunkBytes = AtomicLong(0L)
        // This returns only after every chunk task has ended. An exception from one of them fails
        // awaitAll and cancels the others.
        coroutineScope {
            List(chunkCount) { index ->
                async {
                    semaphore.withPermit {
                        downloadChunkWithRetry(context, downloadId, spec, tempDir, index, chunkCount, reported, chunkBytes)
                    }
                }
            }.awaitAll()
        }
        val target = targetFile(context, spec.name)
        val assembled = File(tempDir, "assembled.tmp")
        assembled.delete()
        // Chunks are appended in index order, which is their byte order in the file. A missing
        // chunk aborts with a plain IOException and leaves the temp directory in place for a later
        // run.
        FileOutputStream(assembled).use { output ->
            for (index in 0 until chunkCount) {
                val chunk = chunkFile(tempDir, index)
                if (!chunk.isFile) throw IOException("chunk $index missing")
                chunk.inputStream().use { input ->
                    input.copyTo(output)
                }
            }
            // The data is forced to disk before it is verified and moved.
            output.fd.sync()
        }
        // Any failure of the size, type or hash check deletes the assembled file and every chunk,
        // so the next run starts from zero. The cause is rethrown inside IntegrityException.
        try {
            DownloadVerifier.verifyDownloadedFile(assembled, spec.name, totalBytes)
            verifyMd5(spec, assembled)
        } catch (exception: Throwable) {
            assembled.delete()
            tempDir.deleteRecursively()
            throw IntegrityException(exception)
        }
        LinkUtils.moveFileSafely(assembled, target)
        // The final write uses the moved file's real length, which also stands in for an unknown
        // total.
        ProgressDns.saveProgress(
            context = context,
            key = downloadId,
            status = 8,
            downloadedBytes = target.length(),
            totalBytes = if (totalBytes > 0L) totalBytes else target.length(),
            actualPath = target.absolutePath
        )
        // The temp directory is removed only after a successful move.
        tempDir.deleteRecursively()
        return target
    }

    /**
     * Fetches one chunk with up to four tries, sleeping 500, 1000 and 1500 ms between them, and
     * rethrows the last error. lastReportAt is the shared timestamp handed on to reportProgress.
     */
    fun downloadChunkWithRetry(
        context: Context,
        downloadId: String,
        spec: MoguDriveDownloadSpec,
        tempDir: File,
        index: Int,
        chunkCount: Int,
        downloaded: AtomicLong,
        lastReportAt: AtomicLong
    ) {
        val chunk = chunkFile(tempDir, index)
        val totalBytes = spec.sizeBytes
        // The expected length is 0 when the size is unknown, the remainder for the last chunk and
        // chunkSize otherwise. For example, with total 10, chunkSize 4 and index 2, it is 10 − 8 =
        // 2.
        val expected = if (totalBytes <= 0L) {
            0L
        } else if (index == chunkCount - 1) {
            (totalBytes - index * spec.chunkSize).coerceAtLeast(0L)
        } else {
            spec.chunkSize
        }
        // A complete chunk from an earlier run is kept.
        if (chunk.isFile && (expected <= 0L || chunk.length() == expected)) return
        var lastError: Throwable? = null
        for (attempt in 0 until 4) {
            try {
                downloadChunk(context, downloadId, spec, chunk, index, expected, downloaded, lastReportAt)
                return
            } catch (error: Throwable) {
                lastError = error
                if (attempt < 3) {
                    Thread.sleep((attempt + 1L) * 500L)
                }
            }
        }
        throw lastError ?: IOException("chunk $index failed")
    }

    /**
     * Both the resume checks and the assembly step find chunks through this name pattern.
     */
    fun chunkFile(tempDir: File, index: Int): File = File(tempDir, "chunk-$index.part")

    /**
     * Streams one chunk into a .download sibling and renames it to the chunk file once its length
     * matches. Every byte read is added to downloaded, and any bytes that are then discarded are
     * subtracted again, so the shared count reflects only kept data.
     */
    fun downloadChunk(
        context: Context,
        downloadId: String,
        spec: MoguDriveDownloadSpec,
        chunk: File,
        index: Int,
        expectedSize: Long,
        downloaded: AtomicLong,
        lastReportAt: AtomicLong
    ) {
        // A leftover partial file from an earlier try is removed so the try starts empty.
        val partial = File(chunk.parentFile, chunk.name + ".download")
        if (partial.exists()) {
            partial.delete()
        }
        // The chunk index and chunk size are sent as query parameters. Identity encoding and
        // no-transform ask for raw bytes, so the counted length can match the expected size.
        val request = Request.Builder()
            .url(
                LinkUtils.appendQueryParameters(
                    spec.chunkUrlBase,
                    mapOf("chunk" to index.toString(), "chunk_size" to spec.chunkSize.toString())
                )
            )
            .header(
                "User-Agent",
                "Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0 Mobile Safari/537.36 SampleApp/0.0.9"
            )
            .header("Accept", "application/octet-stream,*/*")
            .header("Accept-Encoding", "identity")
            .header("Cache-Control", "no-transform")
            .build()
        try {
            // The status, encoding and content type are checked before any body byte is written.
            httpClient.newCall(request).execute().use { response ->
                DownloadVerifier.requireSuccessStatus(response.code)
                DownloadVerifier.checkContentEncoding(response.header("Content-Encoding"))
                DownloadVerifier.checkContentType(response.header("Content-Type"), spec.name)
                val body = response.body ?: throw IOException("chunk $index body empty")
                // This check runs only when both the header length and the expected size are
                // known; OkHttp reports -1 when Content-Length is absent.
                if (body.contentLength() >= 0L && expectedSize > 0L && body.contentLength() != expectedSize) {
                    throw IOException("chunk $index response size mismatch")
                }
                FileOutputStream(partial).use { output ->
                    body.byteStream().use { input ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            // Each read raises the shared counter and may write progress, subject
                            // to the 300 ms throttle.
                            reportProgress(
                                context,
                                downloadId,
                                downloaded.addAndGet(read.toLong()),
                                spec.sizeBytes,
                                lastReportAt,
                                false
                            )
                        }
                    }
                }
            }
        } catch (error: Throwable) {
            // Bytes from a failed try are taken back out of the count, so a retry does not count
            // them twice.
            if (partial.exists()) {
                downloaded.addAndGet(-partial.length())
                partial.delete()
            }
            throw error
        }
        // The length is checked again after the stream ends, which also covers responses without
        // Content-Length.
        if (expectedSize > 0L && partial.length() != expectedSize) {
            downloaded.addAndGet(-partial.length())
            partial.delete()
            throw IOException("chunk $index size mismatch")
        }
        // A chunk file that exists here has the wrong length, because complete chunks are skipped
        // before this call, so it is replaced.
        if (chunk.exists()) {
            chunk.delete()
        }
        if (!partial.renameTo(chunk)) {
            downloaded.addAndGet(-partial.length())
            partial.delete()
            throw IOException("chunk $index save failed")
        }
        // A forced write after each finished chunk records progress even inside the throttle
        // window.
        reportProgress(context, downloadId, downloaded.get(), spec.sizeBytes, lastReportAt, true)
    }

    /**
     * Downloads part [index] of [count] equal byte ranges of [url] (the last takes the remainder)
     * into its own place in [file]; [total] holds the file's length, [downloaded] counts the bytes.
     */
    fun downloadPart(
        context: Context,
        url: String,
        options: DownloadOptions,
        file: File,
        index: Int,
        count: Int,
        downloaded: AtomicLong,
        total: AtomicLong
    ) {
        // For example, length 10 and count 3 give partSize 4 and the ranges 0–3, 4–7 and 8–9.
        // Length 2 and count 3 give partSize 1, so part 2 has start 2 and end 1 and returns
        // without a request.
        val length = total.get()
        val partSize = (length + count - 1) / count
        val start = index * partSize
        val end = minOf(length, start + partSize) - 1
        if (start > end) return
        // Extra headers from options with blank values are skipped. The Range end is inclusive.
        val request = Request.Builder()
            .url(url)
            .header(
                "User-Agent",
                "Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0 Mobile Safari/537.36 SampleApp/0.0.9"
            )
            .header("Accept", "application/octet-stream,*/*")
            .header("Accept-Encoding", "identity")
            .apply { options.headers.forEach { (name, value) -> if (value.isNotBlank()) header(name, value) } }
            .header("Range", "bytes=$start-$end")
            .build()
        httpClient.newCall(request).execute().use { response ->
            DownloadVerifier.requireSuccessStatus(response.code)
            // A server that ignores the range sends the whole file, which must not land in this part's place.
            if (response.code != 206) throw IOException("part $index: no ranged response")
            DownloadVerifier.checkContentEncoding(response.header("Content-Encoding"))
            val body = response.body ?: throw IOException("part $index body empty")
            var position = start
            // Opening in "rw" mode creates the file if needed, and seeking to start lets each part
            // write only its own region.
            RandomAccessFile(file, "rw").use { output ->
                output.seek(start)
                body.byteStream().use { input ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        // A response that runs past end is rejected before the excess bytes are
                        // written.
                        if (position + read > end + 1) throw IOException("part $index too long")
                        output.write(buffer, 0, read)
                        position += read
                        downloaded.addAndGet(read.toLong())
                    }
                }
            }
            // A response that ends early is rejected too, so the part must fill exactly end −
            // start + 1 bytes.
            if (position != end + 1) throw IOException("part $index size mismatch")
        }
    }

    /**
     * Picks a free name in the app's external Downloads directory, or in filesDir/downloads when
     * that directory is unavailable. The file itself is not created.
     */
    fun targetFile(context: Context, fileName: String): File {
        val downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: File(context.filesDir, "downloads")
        val safeName = LinkUtils.sanitizeFileName(fileName)
        var candidate = File(downloadDir, safeName)
        if (!candidate.exists()) return candidate
        val base = safeName.substringBeforeLast('.', safeName)
        // The extension is kept only when the name contains a dot. For example, "a.txt" becomes
        // "a-1.txt", then "a-2.txt", and "readme" becomes "readme-1".
        val extension = safeName.substringAfterLast('.', "").takeIf { it.isNotBlank() && it != safeName }?.let { ".$it" }.orEmpty()
        var index = 1
        while (candidate.exists()) {
            candidate = File(downloadDir, "$base-$index$extension")
            index += 1
        }
        return candidate
    }

    /**
     * Unforced calls write at most once per 300 ms across all threads sharing lastReportAt. The
     * compare-and-set lets only one thread claim each window. Forced calls always write and
     * restart the window.
     */
    fun reportProgress(
        context: Context,
        downloadId: String,
        downloadedBytes: Long,
        totalBytes: Long,
        lastReportAt: AtomicLong,
        force: Boolean
    ) {
        val now = SystemClock.elapsedRealtime()
        val previous = lastReportAt.get()
        if (!force && now - previous < 300L) return
        if (force || lastReportAt.compareAndSet(previous, now)) {
            if (force) lastReportAt.set(now)
            ProgressDns.saveProgress(
                context = context,
                key = downloadId,
                status = 2,
                downloadedBytes = downloadedBytes,
                totalBytes = totalBytes
            )
        }
    }

    /**
     * The hash is checked only when spec.md5, trimmed and lowercased, is exactly 32 hex digits;
     * any other value skips the check. On a mismatch the file is deleted and an IOException is
     * thrown.
     */
    private fun verifyMd5(spec: MoguDriveDownloadSpec, file: File) {
        val expected = spec.md5.trim().lowercase()
        if (!expected.matches(Regex("^[a-f0-9]{32}$"))) return
        val digest = MessageDigest.getInstance("MD5")
        file.inputStream().use { input ->
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        // Each digest byte becomes two lowercase hex digits, giving 32 characters to compare.
        val actual = digest.digest().joinToString("") { "%02x".format(it) }
        if (!actual.equals(expected, ignoreCase = true)) {
            file.delete()
            throw IOException("MoguDrive md5 mismatch")
        }
    }
}
