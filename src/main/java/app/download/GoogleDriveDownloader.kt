/*
 * Downloads one Google Drive file into app storage, resuming a partial transfer and following
 * Drive's HTML confirmation pages. download() keeps a queue of candidate URLs, starting with the
 * resolved view link and a direct usercontent link, and tries them in order for up to six passes.
 * A response that looks like a file is streamed into a per-task part file, verified, then moved to
 * its final name. An HTML page is searched for the next link, which goes to the front of the
 * queue. Progress and resume metadata are saved through ProgressDns and LinkUtils, so an
 * interrupted task can continue later.
 */
package app.download

import android.content.Context
import android.net.Uri
import android.os.SystemClock
import cookies.ShareCookieJar
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

internal class GoogleDriveDownloader(
    private val context: Context,
    private val request: GoogleDriveDownloadSpec,
    private val taskId: String
) {

    /**
     * Returns the final file or throws IOException in these cases: the queue runs empty, a page
     * reports a quota or access problem, verification fails, or six passes end without a file.
     */
    suspend fun download(): File {
        // One client and cookie jar serve every hop of the loop. callTimeout 0 removes the overall
        // limit, so a large file is bounded only by the 45-second per-read timeout.
        val client = OkHttpClient.Builder()
            .connectTimeout(15L, TimeUnit.SECONDS)
            .readTimeout(45L, TimeUnit.SECONDS)
            .callTimeout(0L, TimeUnit.SECONDS)
            .dns(DohDnsResolver)
            .followRedirects(true)
            .followSslRedirects(true)
            .cookieJar(ShareCookieJar())
            .build()
        ProgressDns.saveProgress(context, taskId, 2, 0, 0)
        // The part and meta files live in a directory derived from taskId, so a retried task with
        // the same id finds its earlier partial data.
        val cacheDir = File(context.cacheDir, "gdrive/${LinkUtils.hashStringSha256(taskId)}").apply { mkdirs() }
        val partFile = File(cacheDir, "download.tmp")
        val metaFile = File(cacheDir, "download.meta")
        // The offset and validator from the saved state drive the Range and If-Range headers on
        // every request below.
        val resumeState = LinkUtils.loadResumeState(partFile, metaFile, "gdrive|" + request.fileId)
        val offset = resumeState.offset
        val validator = resumeState.validator
        val queue = ArrayDeque<String>()
        // Order matters: the resolved view link is tried first, and the direct link with confirm=t
        // only after it fails or leads nowhere.
        queue.addLast(LinkUtils.resolveDownloadUrl(LinkUtils.buildDriveViewUrl(request.fileId)))
        queue.addLast("${LinkUtils.hostUrl("drive.usercontent.google.com")}/download?id=${Uri.encode(request.fileId)}&export=download&confirm=t")
        val attempted = HashSet<String>()
        var lastFailure = ""
        // Each pass takes one queued URL, and return@repeat moves on to the next pass. A skipped
        // duplicate or a failed HTTP status therefore still uses up one of the six passes.
        repeat(6) {
            // An empty queue ends the loop, reporting the last HTTP failure message if there was
            // one.
            val current = queue.removeFirstOrNull()
                ?: throw IOException(if (lastFailure.isBlank()) "Google Drive 未找到可用下载地址" else lastFailure)
            if (!attempted.add(current)) {
                return@repeat
            }
            val downloadRequest = Request.Builder().url(current).header("User-Agent", "Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0 Mobile Safari/537.36 FenrotixGame/0.0.9").header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,application/octet-stream,*/*;q=0.8").header("Accept-Encoding", "identity").header("Cache-Control", "no-transform").apply {
                // With an offset of 1000, the request carries Range bytes=1000-. If-Range is added
                // only when a validator was saved alongside those bytes.
                if (offset > 0L) {
                    header("Range", "bytes=$offset-")
                    val value = !validator.isBlank()
                    if (value) {
                        header("If-Range", validator)
                    }
                }
            }.build()
            val call = client.newCall(downloadRequest)
            // The call is registered under taskId only while execute() blocks. The two-argument
            // remove leaves the entry alone if another call has replaced it since.
            DownloadFiles.activeDownloads.put(taskId, call)
            val response = try {
                call.execute()
            } finally {
                DownloadFiles.activeDownloads.remove(taskId, call)
            }
            val head = response.header("Content-Type").orEmpty()
            val contentType = head.lowercase(Locale.ROOT)
            val disposition = response.header("Content-Disposition").orEmpty()
            // Error statuses are recorded and skipped instead of thrown, so the remaining queued
            // URLs still get a try.
            if (!response.isSuccessful) {
                lastFailure = "Google Drive 下载失败（HTTP ${response.code}）"
                response.close()
                return@repeat
            }
            val responseBody = response.body
            // Anything that is not HTML, or HTML sent as an attachment, is treated as the file
            // itself.
            if (!contentType.contains("text/html") || disposition.contains("attachment", ignoreCase = true)) {
                response.use {
                    DownloadVerifier.requireSuccessStatus(status = it.code)
                    DownloadVerifier.checkContentEncoding(contentEncoding = it.header("Content-Encoding"))
                    val payload = responseBody
                        ?: throw IOException("Google Drive 响应为空")
                    val headerName =
                        DownloadFiles.parseFileName(it.header("Content-Disposition").orEmpty()).ifBlank { request.name }
                    val fileName = DownloadFiles.getDownloadFile(context, headerName)
                    DownloadVerifier.checkContentType(it.header("Content-Type"), fileName.name)
                    val resumeInfo = DownloadVerifier.parseResumeResponse(it.code, offset, it.header("Content-Range"), payload.contentLength())
                    val firstNonBlank = DownloadVerifier.firstNonBlank(it.header("ETag"), it.header("Last-Modified"))
                    // Only keep the previous validator when the server actually continued the partial download.
                    val resumeValidator = firstNonBlank.ifBlank { if (resumeInfo.append) validator else "" }
                    // The state is stored before any bytes are written, so an interruption
                    // mid-stream leaves a validator that matches the new data.
                    LinkUtils.saveResumeState(metaFile, "gdrive|${request.fileId}", validator = resumeValidator)
                    val writtenBytes = AtomicLong(resumeInfo.existingBytes)
                    // Starting the window at zero means the first chunk always saves progress.
                    // After that, saves happen at most once every 300 ms.
                    val progressWindowStart = AtomicLong(0L)
                    ProgressDns.saveProgress(context, taskId, 2, resumeInfo.existingBytes, resumeInfo.expectedTotalBytes)
                    RandomAccessFile(partFile, "rw").use { raf ->
                        if (resumeInfo.append) {
                            // When appending, the write position moves past the existing bytes.
                            // Otherwise the part file is truncated so data from an older attempt
                            // is not kept.
                            raf.seek(resumeInfo.existingBytes)
                        } else {
                            raf.setLength(0L)
                        }
                        payload.source().inputStream().use { stream ->
                            val buffer = ByteArray(8192)
                            while (true) {
                                val count = stream.read(buffer)
                                if (count < 0) {
                                    break
                                }
                                raf.write(buffer, 0, count)
                                val currentOffset = writtenBytes.addAndGet(count.toLong())
                                val now = SystemClock.elapsedRealtime()
                                val previousTick = progressWindowStart.get()
                                // After a save at 5000 ms, a chunk at 5200 ms is skipped and one
                                // at 5320 ms saves again. compareAndSet lets only one caller claim
                                // each window.
                                if (now - previousTick >= 300L && progressWindowStart.compareAndSet(previousTick, now)) {
                                    ProgressDns.saveProgress(context, taskId, 2, currentOffset, resumeInfo.expectedTotalBytes)
                                }
                            }
                        }
                        // Syncing forces the written bytes to disk before verification and the
                        // move.
                        raf.fd.sync()
                    }
                    // A failed check deletes both the part and meta files, so the next attempt
                    // starts from zero instead of resuming bad data.
                    try {
                        DownloadVerifier.verifyDownloadedFile(partFile, fileName.name, resumeInfo.expectedTotalBytes)
                    } catch (e: Throwable) {
                        partFile.delete()
                        metaFile.delete()
                        throw e
                    }
                    LinkUtils.moveFileSafely(source = partFile, target = fileName)
                    metaFile.delete()
                    // When the expected total is unknown (0 or less), the final file's length is
                    // reported as the total.
                    ProgressDns.saveProgress(context, taskId, 8, fileName.length(), if (resumeInfo.expectedTotalBytes > 0L) resumeInfo.expectedTotalBytes else fileName.length(), actualPath = fileName.absolutePath)
                    cacheDir.deleteRecursively()
                    return fileName
                }
            }
            val body = if (responseBody != null) responseBody.string() else ""
            response.close()
            // The final URL after redirects is the base for resolving relative links found in the
            // page.
            val pageUrl = response.request.url.toString()
            // Google Drive answered with an HTML confirmation page; look for the real download link in it.
            val next = Regex("https://drive\\.usercontent\\.google\\.com/download\\?[^\"'\\\\<>\\s]+", RegexOption.IGNORE_CASE)
                .find(body)?.value
                ?.replace("\\u003d", "=")?.replace("\\u0026", "&")?.replace("&amp;", "&")
                ?: run {
                    // Second choice is an href containing confirm= or /download?, with &amp;
                    // unescaped.
                    val hrefUrl = Regex("href\\s*=\\s*[\"']([^\"']*(?:confirm=|/download\\?)[^\"']*)[\"']", RegexOption.IGNORE_CASE)
                        .find(body)?.groupValues?.getOrNull(1)
                        ?.replace("&amp;", "&")
                        ?.takeIf { it.contains("confirm=", ignoreCase = true) || it.contains("/download?", ignoreCase = true) }
                    if (hrefUrl == null || hrefUrl.isBlank()) {
                        // Third choice is the first form whose markup mentions download or
                        // confirm. Its action and named inputs together form the next URL.
                        val form = Regex("(?is)<form\\b[^>]*action\\s*=\\s*[\"']([^\"']+)[\"'][^>]*>(.*?)</form>")
                            .findAll(body)
                            .firstOrNull { it.value.contains("download", ignoreCase = true) || it.value.contains("confirm", ignoreCase = true) }
                        if (form != null) {
                            val action = form.groupValues.getOrNull(1).orEmpty().replace("&amp;", "&")
                            val formBody = form.groupValues.getOrNull(2).orEmpty()
                            // Inputs without a name are dropped, a missing value becomes an empty
                            // string, and toMap keeps the last value for a repeated name.
                            val fields = Regex("<input\\b([^>]*)>", RegexOption.IGNORE_CASE)
                                .findAll(formBody)
                                .mapNotNull { input ->
                                    val attributes = input.groupValues.getOrNull(1).orEmpty()
                                    val name = Regex("\\bname\\s*=\\s*[\"']([^\"']*)[\"']", RegexOption.IGNORE_CASE)
                                        .find(attributes)?.groupValues?.getOrNull(1)
                                    if (name.isNullOrBlank()) {
                                        null
                                    } else {
                                        val value = Regex("\\bvalue\\s*=\\s*[\"']([^\"']*)[\"']", RegexOption.IGNORE_CASE)
                                            .find(attributes)?.groupValues?.getOrNull(1).orEmpty()
                                        name to value
                                    }
                                }
                                .toMap()
                            // The action is resolved against the page URL, and the collected
                            // name/value pairs are passed to appendQueryParameters.
                            LinkUtils.appendQueryParameters(LinkUtils.resolveUrl(pageUrl, action), fields)
                        } else {
                            // Last choice is a downloadUrl or download_url assignment in script
                            // text, with the JSON escapes for = and & undone.
                            val scriptUrl = Regex("(?:downloadUrl|download_url)[\"']?\\s*[:=]\\s*[\"']([^\"']+)[\"']", RegexOption.IGNORE_CASE)
                                .find(body)?.groupValues?.getOrNull(1)
                                ?.replace("\\u003d", "=")?.replace("\\u0026", "&")?.replace("&amp;", "&")
                            if (scriptUrl != null && !scriptUrl.isBlank()) {
                                LinkUtils.resolveUrl(pageUrl, scriptUrl)
                            } else {
                                null
                            }
                        }
                    } else {
                        LinkUtils.resolveUrl(pageUrl, hrefUrl)
                    }
                }
            if (!next.isNullOrBlank()) {
                // addFirst makes the discovered link the next pass, ahead of any URLs still
                // queued.
                queue.addFirst(next)
                return@repeat
            }
            // With no link found, page text mentioning a quota or an access denial ends the
            // download at once. Any other page falls through to the next queued URL.
            if (body.contains("quota", ignoreCase = true) || body.contains("download quota", ignoreCase = true)) {
                throw IOException("Google Drive 下载配额受限")
            }
            if (body.contains("access denied", ignoreCase = true) || body.contains("no longer available", ignoreCase = true)) {
                throw IOException("Google Drive 文件不可访问")
            }
        }
        // This line is reached only when all six passes end without returning a file or throwing.
        throw IOException("Google Drive 下载确认循环过多")
    }
}
