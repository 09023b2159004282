package app.download

/**
 * R8 merged many unrelated top-level helpers and composables into this one facade; it holds only
 * the members that the app's files call, each doing what its callers show.
 */
object AppConstants {
    // api

    // /api

    // vpn

    // /vpn

    // download
    /** PixelDrain hosts in the order they are tried; the first that answers serves the share. */
    @JvmField
    val pixelDrainHosts: List<String> = listOf("pixeldrain.net", "pixeldrain.com")

    val jsonMedia: okhttp3.MediaType = with(okhttp3.MediaType) { "application/json; charset=utf-8".toMediaType() }

    /**
     * A MoguDrive share from a link or a pasted text: the site it lives on, the share code (`/s/<code>`,
     * `?code=`) and the extraction code (`pwd=`, `password=`, "提取码：…"); null when no code is found.
     */
    fun parseShareLink(raw: String): MoguDriveShareTarget? {
        val link = Regex("https?://[^\\s]+").find(raw)?.value ?: return null
        val uri = android.net.Uri.parse(link)
        val segments = uri.pathSegments
        val code = uri.getQueryParameter("code")?.takeIf { it.isNotBlank() }
            ?: segments.indexOfFirst { it == "s" || it == "share" }.takeIf { it >= 0 }?.let { segments.getOrNull(it + 1) }
            ?: return null
        val password = uri.getQueryParameter("pwd") ?: uri.getQueryParameter("password")
            ?: Regex("(?:提取码|密码|password)\\s*[:：]?\\s*([A-Za-z0-9]+)", RegexOption.IGNORE_CASE).find(raw)?.groupValues?.get(1)
        val port = if (uri.port > 0) ":${uri.port}" else ""
        return MoguDriveShareTarget("${uri.scheme}://${uri.host}$port", code, password.orEmpty().trim())
    }

    /** An API path on the share's site with the given query parameters. */
    fun buildRedirectUrl(entryUrl: String, path: String, params: Map<String, String>): String =
        LinkUtils.appendQueryParameters(LinkUtils.resolveUrl(entryUrl, path), params)

    fun resolveUrl(base: String, link: String): String = LinkUtils.resolveUrl(base, link)

    fun joinWithPipe(name: String, url: String, id: String): String = app.download.joinWithPipe(name, url, id)

    fun detectFileType(name: String, url: String): String = name.detectFileType(url)

    fun fileNameFromUrl(label: String, url: String): String = app.download.fileNameFromUrl(label, url)

    fun buildDriveViewUrl(fileId: String): String = LinkUtils.buildDriveViewUrl(fileId)

    /** The source link of one Drive file: the given link when it names the file, else the file's view page. */
    fun resolveFileName(url: String, fileId: String): String = if (url.contains(fileId)) url else buildDriveViewUrl(fileId)

    /** The page's title without the " - Google Drive" suffix; null when the page cannot be read. */
    fun fetchPageTitle(url: String): String? = runCatching {
        val request = okhttp3.Request.Builder().url(url).build()
        okhttp3.OkHttpClient.Builder().dns(DohDnsResolver).build().newCall(request).execute().use { response ->
            if (!response.isSuccessful) return null
            val title = Regex("<title[^>]*>(.*?)</title>", setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL))
                .find(response.body?.string().orEmpty())?.groupValues?.get(1).orEmpty()
            android.text.Html.fromHtml(title, android.text.Html.FROM_HTML_MODE_LEGACY).toString().removeSuffix(" - Google Drive").trim()
        }
    }.getOrNull()

    fun formatSize(bytes: Long): String {
        if (bytes < 1024L) return "$bytes B"
        val units = listOf("KB", "MB", "GB", "TB")
        var value = bytes / 1024.0
        var unit = 0
        while (value >= 1024.0 && unit < units.lastIndex) {
            value /= 1024.0
            unit++
        }
        return String.format(java.util.Locale.ROOT, "%.1f %s", value, units[unit])
    }

    @JvmStatic
    fun findActivity(context: android.content.Context): android.app.Activity? = context.findActivity()

    /** One key per post and link: progress, cache folders and running jobs are kept under it. */
    @JvmStatic
    fun formatCacheKey(task: StoredDownloadTask): String = "${task.postId}|${task.url}"

    /** The task's stored progress (DownloadManager's status numbers: 1 waiting, 2 running, 4 paused, 8 done, 16 failed). */
    fun resolveDownloadInfo(context: android.content.Context, task: StoredDownloadTask): DownloadProgressSample {
        val stored = ProgressDns.loadProgress(context, formatCacheKey(task))
        if (stored.status != 0) return stored
        // A task not started in this install shows what was saved with it.
        return DownloadProgressSample(task.savedDownloadedBytes, task.savedTotalBytes, task.savedStatus.takeIf { it != 0 } ?: 1)
    }

    /** The app's own download links: MoguDrive chunks, Google Drive, PixelDrain, Gofile. */
    fun isSupportedUrl2(url: String): Boolean = url.startsWith("fenrotix-mogudrive:")

    fun isSupportedUrl(url: String): Boolean = url.startsWith("fenrotix-gdrive:") || url.startsWith("exampledev-gdrive:")

    fun isSupportedLink(url: String): Boolean = url.startsWith("fenrotix-pixeldrain:")

    fun hasKnownProvider(url: String): Boolean = url.startsWith("sampleapp-gofile:")

    fun hashStringSha256(value: String): String = LinkUtils.hashStringSha256(value)

    /** Deletes a task's downloaded file and forgets its progress. */
    fun deleteDownloadedFile(context: android.content.Context, key: String) {
        val progress = ProgressDns.loadProgress(context, key)
        if (progress.path.isNotBlank()) java.io.File(progress.path).delete()
        ProgressDns.saveProgress(context, key, 0, 0L, 0L)
    }

    /** Removes a download handed to the system download manager, with its file. */
    fun cancelDownload(context: android.content.Context, downloadId: Long) {
        val manager = context.getSystemService(android.content.Context.DOWNLOAD_SERVICE) as android.app.DownloadManager
        manager.remove(downloadId)
    }

    @JvmStatic
    fun startDownload(context: android.content.Context, task: StoredDownloadTask, queue: Boolean, byUser: Boolean) =
        DownloadRegistry.start(context, task, queue, byUser)

    @JvmStatic
    fun pauseDownload(context: android.content.Context, task: StoredDownloadTask, byUser: Boolean) =
        DownloadRegistry.pause(context, task, byUser)
    // /download

    // saves

    // /saves

    // ui

    // /ui
}
