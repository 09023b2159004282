package app.download

import android.content.Context
import android.net.Uri
import android.os.SystemClock
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Runs the app's own downloads: which downloader a task's link needs, its job, its live HTTP call,
 * and the direct links (with fallbacks, size and hash) that a generic download fetches.
 */
object DownloadRegistry {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val jobs = ConcurrentHashMap<String, Job>()
    val calls = ConcurrentHashMap<String, Call>()
    // Ids stopped on purpose (deleted): their handler saves nothing.
    val cancelled = ConcurrentHashMap.newKeySet<String>()
    val activeTasks = ConcurrentHashMap<String, StoredDownloadTask>()
    // MediaFire direct links already resolved, by the file's page link.
    val directLinks = ConcurrentHashMap<String, String>()
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(45, TimeUnit.SECONDS)
        .dns(DohDnsResolver)
        .followRedirects(true)
        .followSslRedirects(true)
        .build()

    /**
     * With [queue] the task only waits for its turn (the poller starts one at a time); otherwise it starts
     * now on the downloader its link names. [byUser] shows it waiting at once instead of paused or failed.
     */
    fun start(context: Context, task: StoredDownloadTask, queue: Boolean, byUser: Boolean) {
        val key = AppConstants.formatCacheKey(task)
        val progress = ProgressDns.loadProgress(context, key)
        if (queue || byUser) ProgressDns.saveProgress(context, key, 1, progress.downloadedBytes, progress.totalBytes)
        if (queue) {
            DownloadStore.update(context, task.copy(queueState = 1))
            return
        }
        val appContext = context.applicationContext
        fun launch(block: suspend CoroutineScope.() -> Unit) = scope.launch(start = CoroutineStart.LAZY, block = block)
        val mogu = AppConstants.parseMoguDriveLink(task.url)
        val drive = AppConstants.parseGoogleDriveUri(task.url)
        // Each job is registered before the task is marked started and before it runs, so the poller and
        // the job's own cleanup always find it.
        val job = when {
            mogu != null -> {
                ChunkDownloader.activeFiles.add(key)
                launch { SaveDataClearJob(appContext, key, mogu)(this) }.also { ChunkDownloader.fileLocks[key] = it }
            }
            drive != null -> launch { DriveDownloadTask(appContext, drive, key)(this) }.also { DownloadFiles.byUrl[key] = it }
            else -> {
                activeTasks[key] = task
                launch { DownloadFailureHandler(context, appContext, key, task).run() }.also { jobs[key] = it }
            }
        }
        DownloadStore.update(context, task.copy(queueState = 2))
        job.start()
    }

    /**
     * Stops the task's download; its bytes stay for a later resume. Paused by the user it stays paused;
     * otherwise (the poller keeping one download running) it goes back to waiting for its turn.
     */
    fun pause(context: Context, task: StoredDownloadTask, byUser: Boolean) {
        val key = AppConstants.formatCacheKey(task)
        val job = jobs[key] ?: ChunkDownloader.fileLocks[key] ?: DownloadFiles.byUrl[key]
        // The job is marked cancelled before its call fails, so the handler takes that failure for the pause
        job?.cancel()
        calls[key]?.cancel()
        DownloadFiles.activeDownloads[key]?.cancel()
        DownloadStore.update(context, task.copy(queueState = if (byUser) 0 else 1))
        // A running job's handler saves "paused" as it ends; a task going back to the queue is marked waiting after it.
        val save = { from: Int? ->
            val progress = ProgressDns.loadProgress(context, key)
            if (progress.status != 8 && (from == null || progress.status == from)) {
                ProgressDns.saveProgress(context, key, if (byUser) 4 else 1, progress.downloadedBytes, progress.totalBytes)
            }
        }
        if (job == null || job.isCompleted) save(null) else if (!byUser) job.invokeOnCompletion { save(4) }
    }

    /** Stops a generic download for good (its task is being deleted, with its file): nothing more is saved for it. */
    fun cancel(context: Context, task: StoredDownloadTask) {
        val key = AppConstants.formatCacheKey(task)
        // Marked only while a job runs: its handler clears the mark as it ends.
        if (jobs[key]?.isActive == true) cancelled.add(key)
        calls.remove(key)?.cancel()
        jobs.remove(key)?.cancel()
        activeTasks.remove(key)
        File(context.cacheDir, "downloads/${LinkUtils.hashStringSha256(key)}").deleteRecursively()
        AppConstants.deleteDownloadedFile(context, key)
    }

    /**
     * Downloads [sourceUrl] for the task into the Downloads folder, trying the direct link and then each
     * fallback; a partial file left by a pause is resumed from its length.
     */
    @JvmStatic
    suspend fun downloadWithFallback(
        context: Context,
        appContext: Context,
        entryId: String,
        task: StoredDownloadTask,
        sourceUrl: String,
    ): File {
        val prepared = resolveLink(appContext, sourceUrl)
        val cacheDir = File(appContext.cacheDir, "downloads/${LinkUtils.hashStringSha256(entryId)}").apply { mkdirs() }
        val part = File(cacheDir, "download.part")
        var lastError: Throwable? = null
        for (url in listOf(prepared.url) + prepared.fallbackUrls) {
            try {
                val file = downloadFile(appContext, entryId, prepared, url, part)
                cacheDir.deleteRecursively()
                return file
            } catch (e: IntegrityException) {
                // Another host serves the same bytes, so a hash mismatch ends the task.
                throw e
            } catch (e: IOException) {
                currentCoroutineContext().ensureActive()
                lastError = e
            }
        }
        throw lastError ?: IOException("没有可用的下载地址")
    }

    /** The direct link of a task's link: PixelDrain's with its other hosts, Gofile's with its cookie, MediaFire's, or the link itself. */
    internal suspend fun resolveLink(context: Context, sourceUrl: String): PreparedDownload {
        AppConstants.parsePixelDrainLink(sourceUrl)?.let { spec ->
            val hosts = AppFunctions.downloadHosts(spec.directUrl)
            return PreparedDownload(spec.directUrl, emptyMap(), hosts.drop(1), spec.sizeBytes, spec.sha256, spec.name)
        }
        AppConstants.parseGofileUri(sourceUrl)?.let { return resolveGofile(it) }
        if (LinkUtils.isMediafireLink(sourceUrl)) {
            // The API's direct link, else the one the file's page shows.
            return PreparedDownload(url = directLinks.remove(sourceUrl) ?: resolveMediaFireLink(sourceUrl, context))
        }
        return PreparedDownload(url = LinkUtils.resolveDownloadUrl(sourceUrl))
    }

    /**
     * A Gofile file's direct link: its server wants the account cookie that the Gofile page, read in a
     * hidden WebView, left in the shared cookie store.
     */
    internal fun resolveGofile(spec: GofileDownloadSpec): PreparedDownload {
        val cookie = android.webkit.CookieManager.getInstance().getCookie(spec.directUrl).orEmpty()
        return PreparedDownload(
            url = spec.directUrl,
            headers = mapOf("Cookie" to cookie, "Referer" to spec.sourceUrl.ifBlank { "https://gofile.io/" }),
            preferredName = spec.name,
        )
    }

    /** One attempt at [url], appending to [part] when the server continues it; checks size and sha256. */
    internal fun downloadFile(context: Context, entryId: String, prepared: PreparedDownload, url: String, part: File): File {
        val offset = if (part.isFile) part.length() else 0L
        val request = Request.Builder().url(url)
            .header("User-Agent", "Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0 Mobile Safari/537.36 FenrotixGame/0.0.9")
            .header("Accept-Encoding", "identity")
            .apply {
                prepared.headers.forEach { (name, value) -> if (value.isNotBlank()) header(name, value) }
                if (offset > 0L) header("Range", "bytes=$offset-")
            }
            .build()
        val call = client.newCall(request)
        calls[entryId] = call
        val name: String
        val total: Long
        try {
            call.execute().use { response ->
                DownloadVerifier.requireSuccessStatus(response.code)
                DownloadVerifier.checkContentEncoding(response.header("Content-Encoding"))
                val body = response.body ?: throw IOException("下载响应为空")
                name = prepared.preferredName
                    .ifBlank { DownloadFiles.parseFileName(response.header("Content-Disposition").orEmpty()) }
                    .ifBlank { fileNameFromUrl("", url) }
                DownloadVerifier.checkContentType(response.header("Content-Type"), name)
                val plan = DownloadVerifier.parseResumeResponse(response.code, offset, response.header("Content-Range"), body.contentLength())
                total = prepared.expectedBytes.takeIf { it > 0L } ?: plan.expectedTotalBytes
                var written = plan.existingBytes
                var lastReport = 0L
                ProgressDns.saveProgress(context, entryId, 2, written, total)
                try {
                    FileOutputStream(part, plan.append).use { output ->
                        body.byteStream().use { input ->
                            val buffer = ByteArray(8192)
                            while (true) {
                                val read = input.read(buffer)
                                if (read < 0) break
                                output.write(buffer, 0, read)
                                written += read
                                val now = SystemClock.elapsedRealtime()
                                // At most one progress save per 300 ms.
                                if (now - lastReport >= 300L) {
                                    lastReport = now
                                    ProgressDns.saveProgress(context, entryId, 2, written, total)
                                }
                            }
                        }
                        output.fd.sync()
                    }
                } finally {
                    // Also on a pause: the stored count is then exactly what the partial file holds.
                    ProgressDns.saveProgress(context, entryId, 2, written, total)
                }
            }
        } finally {
            calls.remove(entryId, call)
        }
        DownloadVerifier.verifyDownloadedFile(part, name, total)
        val expected = prepared.expectedSha256.trim().lowercase()
        if (expected.matches(Regex("^[a-f0-9]{64}$")) && LinkUtils.hashFileSha256(part) != expected) {
            // The bytes are wrong, so none of them is kept for a resume.
            part.delete()
            throw IntegrityException(IOException("文件 SHA-256 校验失败"))
        }
        val target = DownloadFiles.getDownloadFile(context, name)
        LinkUtils.moveFileSafely(part, target)
        ProgressDns.saveProgress(context, entryId, 8, target.length(), if (total > 0L) total else target.length(), actualPath = target.absolutePath)
        return target
    }
}
