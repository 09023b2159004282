package app.download

/**
 * R8 merged many unrelated top-level helpers and composables into this one facade; it holds only
 * the members that the app's files call, each doing what its callers show.
 */
object AppConstants {
    fun unquoteJsonString(value: String?): String = app.download.unquoteJsonString(value)

    /** A WebView's load error (`net::ERR_…`) as the message the user reads; other text as it is. */
    fun translateErrorMessage(message: String): String = when {
        "ERR_INTERNET_DISCONNECTED" in message -> "网络未连接"
        "ERR_NAME_NOT_RESOLVED" in message -> "无法解析域名"
        "TIMED_OUT" in message -> "连接超时"
        "ERR_CONNECTION" in message -> "连接失败"
        else -> message
    }

    /**
     * Refreshes the nodes if today's refresh is due, starts the service on the primary node in
     * [mode], and returns the state once it has left Starting (or after 20 s).
     */
    @JvmStatic
    suspend fun startVpn(
        context: android.content.Context,
        mode: app.ralsavo.ProxyMode,
        onResult: (app.ralsavo.RalsaVoVpnSnapshot) -> Unit,
    ): app.ralsavo.RalsaVoVpnSnapshot {
        val appContext = context.applicationContext
        val store = app.ralsavo.RalsaVoConfigStore
        val current = store.loadState(appContext)
        // The service keeps a session that already runs in this mode
        if (current.status == app.ralsavo.ServiceState.Started && current.mode == mode) {
            onResult(current)
            return current
        }
        app.ralsavo.NodeRepository.updateNodes(
            appContext, true, app.ralsavo.NodeRepository::downloadSubscription, app.ralsavo.NodeSelector::fastest,
        )
        store.saveState(appContext, app.ralsavo.ServiceState.Starting, "正在启动")
        appContext.startService(
            android.content.Intent(appContext, com.fenrotix.game.vpn.FenrotixVpnService::class.java)
                .putExtra("node_index", 0)
                .putExtra("mode", mode.name),
        )
        var snapshot = store.loadState(appContext)
        val deadline = android.os.SystemClock.elapsedRealtime() + 20_000L
        while (snapshot.status == app.ralsavo.ServiceState.Starting && android.os.SystemClock.elapsedRealtime() < deadline) {
            kotlinx.coroutines.delay(200L)
            snapshot = store.loadState(appContext)
        }
        onResult(snapshot)
        return snapshot
    }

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
        val key = formatCacheKey(task)
        val stored = ProgressDns.loadProgress(context, key)
        if (stored.status != 0) {
            // A download cut off by the app's end has no job any more: it shows, and resumes, as paused.
            val job = DownloadRegistry.jobs[key] ?: ChunkDownloader.fileLocks[key] ?: DownloadFiles.byUrl[key]
            return if (stored.status in 1..2 && task.queueState == 2 && job == null) stored.copy(status = 4) else stored
        }
        // A task not started in this install shows what was saved with it.
        return DownloadProgressSample(task.savedDownloadedBytes, task.savedTotalBytes, task.savedStatus.takeIf { it != 0 } ?: 1)
    }

    /** What the app's own download links (`fenrotix-mogudrive://download?…` and the like) carry; null for other links. */
    fun parseMoguDriveLink(url: String): MoguDriveDownloadSpec? {
        val uri = android.net.Uri.parse(url)
        if (uri.scheme != "fenrotix-mogudrive") return null
        return MoguDriveDownloadSpec(
            name = uri.getQueryParameter("name").orEmpty(),
            sizeBytes = uri.getQueryParameter("size")?.toLongOrNull() ?: 0L,
            chunkSize = uri.getQueryParameter("chunk_size")?.toLongOrNull() ?: 31_457_280L,
            chunkUrlBase = uri.getQueryParameter("chunk_base").orEmpty(),
            directUrl = uri.getQueryParameter("direct").orEmpty(),
            fileId = uri.getQueryParameter("file_id")?.toIntOrNull() ?: 0,
            md5 = uri.getQueryParameter("md5").orEmpty(),
        )
    }

    fun parseGoogleDriveUri(url: String): GoogleDriveDownloadSpec? {
        val uri = android.net.Uri.parse(url)
        if (uri.scheme != "fenrotix-gdrive" && uri.scheme != "exampledev-gdrive") return null
        val id = uri.getQueryParameter("id").orEmpty()
        return GoogleDriveDownloadSpec(id, uri.getQueryParameter("name").orEmpty(), uri.getQueryParameter("source").orEmpty().ifBlank { buildDriveViewUrl(id) })
    }

    fun parsePixelDrainLink(url: String): PixelDrainDownloadSpec? {
        val uri = android.net.Uri.parse(url)
        if (uri.scheme != "fenrotix-pixeldrain") return null
        return PixelDrainDownloadSpec(
            uri.getQueryParameter("id").orEmpty(),
            uri.getQueryParameter("name").orEmpty(),
            uri.getQueryParameter("size")?.toLongOrNull() ?: 0L,
            uri.getQueryParameter("sha256").orEmpty(),
            uri.getQueryParameter("direct").orEmpty(),
            uri.getQueryParameter("source").orEmpty(),
        )
    }

    fun parseGofileUri(url: String): GofileDownloadSpec? {
        val uri = android.net.Uri.parse(url)
        if (uri.scheme != "sampleapp-gofile") return null
        return GofileDownloadSpec(
            uri.getQueryParameter("id").orEmpty(),
            uri.getQueryParameter("name").orEmpty(),
            uri.getQueryParameter("direct").orEmpty(),
            uri.getQueryParameter("source").orEmpty(),
        )
    }

    fun resolveDownloadUrl(url: String): String = LinkUtils.resolveDownloadUrl(url)

    fun trimString(value: String): String = value.trimString()

    fun downloadGroupHasFiles(group: ResolvedDownloadFolder): Boolean = group.entries.any { !it.isFolder }

    /** What evaluateJavascript hands back, a JSON string literal, as its text; null for any other value. */
    fun jsonStringValue(value: String?): String? =
        runCatching { org.json.JSONTokener(value.orEmpty()).nextValue() as? String }.getOrNull()

    /** Extra download logging, in debuggable builds only. */
    fun isDownloadLoggingEnabled(context: android.content.Context): Boolean =
        context.applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE != 0

    /** The app's own download links: MoguDrive chunks, Google Drive, PixelDrain, Gofile. */
    fun isMoguDriveLink(url: String): Boolean = parseMoguDriveLink(url) != null

    fun isGoogleDriveLink(url: String): Boolean = parseGoogleDriveUri(url) != null

    fun isPixelDrainLink(url: String): Boolean = parsePixelDrainLink(url) != null

    fun hasKnownProvider(url: String): Boolean = parseGofileUri(url) != null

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

    /**
     * Loads [post]'s download methods into [options] (the server keeps them from accounts without
     * access); with [showDialog] the methods dialog opens on them. A refusal or failure goes to [message].
     */
    @JvmStatic
    suspend fun loadDownloads(
        client: app.api.PatreonAuthClient,
        post: com.fenrotix.game.data.GamePostDto,
        onLoaded: () -> Unit,
        loading: androidx.compose.runtime.MutableState<Boolean>,
        note: androidx.compose.runtime.MutableState<String>,
        options: androidx.compose.runtime.MutableState<List<com.fenrotix.game.data.DownloadDto>>,
        dialogShown: androidx.compose.runtime.MutableState<Boolean>,
        message: androidx.compose.runtime.MutableState<String>,
        showDialog: Boolean,
    ): List<com.fenrotix.game.data.DownloadDto> {
        loading.value = true
        message.value = ""
        val response = try {
            client.getDownload(post.id)
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            message.value = e.message.orEmpty().ifBlank { "获取下载方式失败，请重试" }
            return emptyList()
        } finally {
            loading.value = false
        }
        if (response.downloads.isEmpty()) {
            message.value = response.msg.ifBlank { if (response.access.allowed) "暂无下载方式" else "会员专属" }
            return emptyList()
        }
        options.value = response.downloads
        note.value = response.msg
        if (showDialog) dialogShown.value = true
        onLoaded()
        return response.downloads
    }

    /** The icon and description of an entry's kind: a folder, an APK, an archive or another file. */
    fun resolveFileType(entry: ParsedDownloadEntry): DownloadEntryVisual = when {
        entry.isFolder -> DownloadEntryVisual(com.fenrotix.game.R.drawable.ic_file_folder, "文件夹")
        entry.type.lowercase() in setOf("apk", "apks") -> DownloadEntryVisual(com.fenrotix.game.R.drawable.ic_file_apk, "安卓安装包")
        entry.type.lowercase() in setOf("zip", "rar", "7z", "tar", "gz", "bz2", "xz") ->
            DownloadEntryVisual(com.fenrotix.game.R.drawable.ic_file_archive, "压缩包")
        else -> DownloadEntryVisual(com.fenrotix.game.R.drawable.ic_file, "文件")
    }

    fun isDriveFolderUrl(url: String): Boolean {
        val uri = android.net.Uri.parse(url)
        return (uri.host.orEmpty().endsWith("drive.google.com") || LinkUtils.isStubUrl(url)) && "folders" in uri.pathSegments
    }

    fun isGofileUrl(url: String): Boolean = android.net.Uri.parse(url).host.orEmpty().lowercase().let { it == "gofile.io" || it.endsWith(".gofile.io") }

    fun isMediafireLink(url: String): Boolean = LinkUtils.isMediafireLink(url)

    /** A PixelDrain page (`/u/<id>`, `/l/<list>`, `/d/<share>`) rather than the file itself. */
    fun isDownloadPageUrl(url: String): Boolean = android.net.Uri.parse(url).host.orEmpty().lowercase().contains("pixeldrain")

    /** The file id of a Drive file link (`/file/d/<id>`, `?id=`); blank for other links. */
    fun extractDriveFileId(url: String): String {
        val uri = android.net.Uri.parse(url)
        if (!uri.host.orEmpty().endsWith("drive.google.com")) return ""
        val segments = uri.pathSegments
        val index = segments.indexOf("d")
        return (if (index > 0 && segments[index - 1] == "file") segments.getOrNull(index + 1) else uri.getQueryParameter("id")).orEmpty()
    }

    fun isDirectDownloadUrl(url: String): Boolean = url.isDirectDownloadUrl()

    /** A failed task: its start button tries again from the bytes it has. */
    fun isRetryableError(progress: DownloadFileProgress): Boolean = progress.status == android.app.DownloadManager.STATUS_FAILED

    fun formatSpeed(bytesPerSecond: Long): String = "${formatSize(bytesPerSecond)}/s"

    /** The retry hint under a failed task. */
    @androidx.compose.runtime.Composable
    fun showUpdatePage(
        text: String = "下载失败，点击开始可从已下载的部分继续",
        showError: Boolean,
        modifier: androidx.compose.ui.Modifier = androidx.compose.ui.Modifier,
    ) = androidx.compose.material3.Text(
        text, modifier, color = if (showError) app.theme.ErrorColor else app.theme.MutedTextColor,
        style = androidx.compose.material3.MaterialTheme.typography.bodySmall,
    )

    // (names written in full here, so that the areas sharing this file never touch its imports)
    @JvmStatic
    fun writeStateBoolean(state: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) {
        state.value = value
    }

    // Installed apps signed with this app's own key; those whose save-manager service and
    // provider were found can have their saves managed.
    fun listModApps(context: android.content.Context): List<InstalledGame> {
        val packageManager = context.packageManager
        val manageable = app.api.SaveManager.discoverSaveManagers(context)
        return packageManager.getInstalledApplications(0)
            .filter { app ->
                app.packageName != context.packageName &&
                    packageManager.checkSignatures(context.packageName, app.packageName) ==
                    android.content.pm.PackageManager.SIGNATURE_MATCH
            }
            .map { app ->
                InstalledGame(
                    app.packageName,
                    app.loadLabel(packageManager).toString(),
                    app.loadIcon(packageManager),
                    app.sourceDir?.let { java.io.File(it).length() } ?: 0L,
                    app.packageName in manageable
                )
            }
            .sortedBy { it.label }
    }

    // Packages of other apps that have a running process, so a game can be offered "切回游戏".
    @JvmStatic
    fun getOtherAppPackages(context: android.content.Context): Set<String> {
        val manager = context.getSystemService(android.content.Context.ACTIVITY_SERVICE) as android.app.ActivityManager
        return manager.runningAppProcesses.orEmpty()
            .flatMap { process -> process.pkgList.orEmpty().asList() }
            .filter { it != context.packageName }
            .toSet()
    }

    // Starts importing the picked file into the chosen slot (the import dialog's confirm).
    @JvmStatic
    fun launchUriDownload(
        scope: kotlinx.coroutines.CoroutineScope,
        inProgressState: androidx.compose.runtime.MutableState<Boolean>,
        resultState: androidx.compose.runtime.MutableState<SaveImportDialogState?>,
        context: android.content.Context,
        game: InstalledGame,
        slotsState: androidx.compose.runtime.MutableState<List<app.api.SaveSlot>>,
        statusState: androidx.compose.runtime.MutableState<app.api.SaveOperationResult?>,
        uri: android.net.Uri,
        slotId: String
    ) {
        ArchiveImporter(uri, slotId, inProgressState, resultState, context, game, slotsState, statusState).launchIn(scope)
    }

    /** [HtmlText] under the facade's name, for the Java and Kotlin callers that reach it here. */
    @JvmStatic
    @JvmName("HtmlText")
    @androidx.compose.runtime.Composable
    fun HtmlText(
        html: String,
        modifier: androidx.compose.ui.Modifier = androidx.compose.ui.Modifier,
        color: androidx.compose.ui.graphics.Color = androidx.compose.ui.graphics.Color.Unspecified,
        fontSize: androidx.compose.ui.unit.TextUnit = androidx.compose.ui.unit.TextUnit.Unspecified,
        fontStyle: androidx.compose.ui.text.font.FontStyle? = null,
        fontWeight: androidx.compose.ui.text.font.FontWeight? = null,
        fontFamily: androidx.compose.ui.text.font.FontFamily? = null,
        letterSpacing: androidx.compose.ui.unit.TextUnit = androidx.compose.ui.unit.TextUnit.Unspecified,
        textDecoration: androidx.compose.ui.text.style.TextDecoration? = null,
        textAlign: androidx.compose.ui.text.style.TextAlign? = null,
        lineHeight: androidx.compose.ui.unit.TextUnit = androidx.compose.ui.unit.TextUnit.Unspecified,
        overflow: androidx.compose.ui.text.style.TextOverflow = androidx.compose.ui.text.style.TextOverflow.Clip,
        softWrap: Boolean = true,
        maxLines: Int = Int.MAX_VALUE,
        minLines: Int = 1,
        onTextLayout: ((androidx.compose.ui.text.TextLayoutResult) -> Unit)? = null,
        style: androidx.compose.ui.text.TextStyle = androidx.compose.material3.LocalTextStyle.current,
    ) = app.download.HtmlText(
        html, modifier, color, fontSize, fontStyle, fontWeight, fontFamily, letterSpacing, textDecoration, textAlign,
        lineHeight, overflow, softWrap, maxLines, minLines, onTextLayout, style,
    )

    @JvmStatic
    @androidx.compose.runtime.Composable
    fun RoundPanel(content: @androidx.compose.runtime.Composable androidx.compose.foundation.layout.ColumnScope.() -> Unit) =
        app.download.RoundPanel(content)

    // Posts last updated before the app's site opened stay on the older portal
    private const val CONTENT_CUTOFF_SECONDS = 1704067200L

    /** A post from before the cutoff: the feed stops paging there and links to the older portal. */
    @JvmStatic
    fun isOutdated(post: com.fenrotix.game.data.GamePostDto): Boolean =
        maxOf(post.postTime, post.updateTime) in 1 until CONTENT_CUTOFF_SECONDS

    /** Whether [post] belongs in a feed of [kind]: a category feed shows only that category's posts. */
    @JvmStatic
    fun isVisibleInTab(post: com.fenrotix.game.data.GamePostDto, kind: FeedKind, category: Int?): Boolean =
        kind != FeedKind.Category || post.category.id == category

    /** Orders a feed page: posts pinned for the feed's kind first, the rest in the server's order. */
    @JvmStatic
    fun filterPosts(posts: List<com.fenrotix.game.data.GamePostDto>, kind: FeedKind): List<com.fenrotix.game.data.GamePostDto> =
        posts.sortedByDescending { isPinned(it, kind) }

    /** Appends the next page to [old], leaving out the posts already shown. */
    @JvmStatic
    fun mergeDistinctPosts(
        old: List<com.fenrotix.game.data.GamePostDto>,
        next: List<com.fenrotix.game.data.GamePostDto>,
        kind: FeedKind,
    ): List<com.fenrotix.game.data.GamePostDto> {
        val shown = old.mapTo(HashSet()) { it.id }
        return old + filterPosts(next.filter { it.id !in shown }.distinctBy { it.id }, kind)
    }

    // The server sends the pin flags as 1, "1" or true, under several keys
    private fun isPinned(post: com.fenrotix.game.data.GamePostDto, kind: FeedKind): Boolean {
        val flags = when (kind) {
            FeedKind.Home -> listOf(post.isHomeTop, post.homeTop, post.isGlobalTop, post.globalTop)
            FeedKind.Category -> listOf(post.isCategoryTop, post.isCateTop, post.categoryTop, post.cateTop, post.isGlobalTop)
            FeedKind.General -> listOf(post.isGlobalTop, post.globalTop)
        }
        return flags.any { (it as? kotlinx.serialization.json.JsonPrimitive)?.content in setOf("1", "true") }
    }

    @JvmStatic
    fun hasPremiumAccess(user: com.fenrotix.game.data.UserDto): Boolean = app.download.hasPremiumAccess(user)

    @JvmStatic
    fun setFlag(state: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) {
        state.value = value
    }

    /** "nav_home", " Nav-Home " and "nav-home" name one screen. */
    @JvmStatic
    fun normalizeScreenName(name: String): String = name.trim().lowercase().replace('_', '-').replace(' ', '-')

    /**
     * Shows [tab]: the four bottom tabs start a new back stack, the others open over the current
     * route. The VPN and download tabs tell a user without membership that they are members' only.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun applyMemberGate(
        navHistory: androidx.compose.runtime.MutableState<String?>,
        user: androidx.compose.runtime.MutableState<com.fenrotix.game.data.UserDto?>,
        message: androidx.compose.runtime.MutableState<String>,
        navBack: androidx.compose.runtime.MutableState<List<String>>,
        route: androidx.compose.runtime.MutableState<String>,
        tab: String,
    ) {
        val account = user.value
        message.value = if (tab in setOf("vpn", "download") && (account == null || !hasPremiumAccess(account))) "会员专属" else ""
        if (tab in setOf("home", "download", "vpn", "user")) openTab(tab, route, navHistory, navBack)
        else openRoute(tab, route, navHistory, navBack)
    }

    /** Opens post [postId]'s detail page over the current route. */
    @JvmStatic
    fun resetDetailState(
        selectedPostId: androidx.compose.runtime.MutableIntState,
        navBack: androidx.compose.runtime.MutableState<List<String>>,
        route: androidx.compose.runtime.MutableState<String>,
        message: androidx.compose.runtime.MutableState<String>,
        postId: Int,
    ) {
        selectedPostId.intValue = postId
        message.value = ""
        if (route.value != "detail") navBack.value = navBack.value + route.value
        route.value = "detail"
    }

    /** The back command: the route the current one was opened from, if any. */
    @JvmStatic
    fun resolveTargetTab(
        message: androidx.compose.runtime.MutableState<String>,
        navBack: androidx.compose.runtime.MutableState<List<String>>,
        route: androidx.compose.runtime.MutableState<String>,
    ) {
        message.value = ""
        val stack = navBack.value
        if (stack.isEmpty()) return
        route.value = stack.last()
        navBack.value = stack.dropLast(1)
    }

    @JvmStatic
    fun resetLoginState(
        context: android.content.Context,
        session: app.api.SessionStore,
        navHistory: androidx.compose.runtime.MutableState<*>,
        navBack: androidx.compose.runtime.MutableState<*>,
        user: androidx.compose.runtime.MutableState<*>,
        message: androidx.compose.runtime.MutableState<*>,
        route: androidx.compose.runtime.MutableState<*>,
        loginState: androidx.compose.runtime.MutableState<*>,
        patreonState: androidx.compose.runtime.MutableState<*>,
        patreonPending: androidx.compose.runtime.MutableState<*>,
        patreonFlag: androidx.compose.runtime.MutableState<*>,
    ) = app.download.resetLoginState(context, session, navHistory, navBack, user, message, route, loginState, patreonState, patreonPending, patreonFlag)

    /** The link the Patreon sign-in returns to; the manifest declares it. */
    const val PATREON_RETURN_URI = "exampleapp://auth"

    @JvmStatic
    fun hashFileSha256(file: java.io.File): String = LinkUtils.hashFileSha256(file)

    /** Hands [url] to whatever app views it (a browser for web links); nothing happens without one. */
    @JvmStatic
    fun openLink(context: android.content.Context, url: String) {
        runCatching {
            context.startActivity(
                android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url))
                    .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    // The screens under the names the Java restart lambdas call
    @JvmStatic
    @androidx.compose.runtime.Composable
    fun showVpnStatusCard(
        session: app.api.PatreonAuthClient,
        user: com.fenrotix.game.data.UserDto,
        padding: androidx.compose.foundation.layout.PaddingValues,
        requestVpn: (android.content.Intent) -> kotlinx.coroutines.Deferred<Boolean>,
    ) = VpnStatusCard(session, user, padding, requestVpn)

    @JvmStatic
    @androidx.compose.runtime.Composable
    fun InstalledGamesList(
        padding: androidx.compose.foundation.layout.PaddingValues,
        games: List<InstalledGame>,
        scanning: Boolean,
        onSelect: (InstalledGame) -> Unit,
        permissionIssues: List<*>,
        showPermissions: Boolean,
        onPermission: (GamePermission) -> Unit,
    ) = app.download.InstalledGamesList(padding, games, scanning, onSelect, permissionIssues, showPermissions, onPermission)

    /** The server's zone: membership dates are shown in it, whatever the device's zone. */
    @JvmField
    val timeZone: java.util.TimeZone = java.util.TimeZone.getTimeZone("Asia/Shanghai")

    @JvmStatic
    fun tierLabel(level: Int): String = app.download.tierLabel(level)

    /** The number picker under the name its restart lambda (TitleContentLambda) calls. */
    @JvmStatic
    @androidx.compose.runtime.Composable
    fun TitleContent(
        label: String, value: Int, range: IntRange, valueText: (Int) -> String, onValueChange: (Int) -> Unit,
        modifier: androidx.compose.ui.Modifier, testTag: String,
    ) = showStartupPage(label, value, range, valueText, onValueChange, modifier, testTag)

    // The site of the update post: the API's own origin, so fenrotix.apiUrl points both at the stubs/ replacement
    @JvmStatic
    fun updatePageOrigin(): String =
        System.getProperty("fenrotix.apiUrl")?.let { java.net.URI(it).resolve("/").toString().trimEnd('/') } ?: "https://site.example"

    /**
     * Reads the update post; when the plain request fails and [allowWebView], the page in a hidden
     * WebView (PageScrapeTask, attached to the caller's activity), else null.
     */
    suspend fun fetchUpdateInfo(
        context: android.content.Context,
        client: app.api.PatreonAuthClient,
        connectTimeoutMs: Long,
        allowWebView: Boolean,
    ): UpdateInfo? = runCatching {
        @Suppress("UNCHECKED_CAST")
        kotlinx.coroutines.withContext(
            kotlinx.coroutines.Dispatchers.IO,
            FetchUpdatePageFunction(connectTimeoutMs, null) as suspend kotlinx.coroutines.CoroutineScope.() -> UpdateInfo,
        )
    }.onFailure { if (it is kotlinx.coroutines.CancellationException) throw it }.getOrNull()
        ?: if (!allowWebView) null else runCatching {
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                kotlinx.coroutines.coroutineScope { with(PageScrapeTask(context, connectTimeoutMs)) { invoke() } }
            }
        }.onFailure { if (it is kotlinx.coroutines.CancellationException) throw it }.getOrNull()

    /** The page's readable text, each line break and block on a line of its own. */
    @JvmStatic
    fun parseHtml(html: String): String = org.jsoup.Jsoup.parse(html).body().run {
        select("br, p, div, li, h1, h2, h3, h4, tr, section").after("\n")
        wholeText()
    }

    /**
     * The update post as an UpdateInfo: the version from the resource grid's 版本号 (or a "版本" line
     * of the text), its drive links in page order, an optional SHA-256 and the 更新日志 section.
     */
    @JvmStatic
    fun parseUpdateInfo(text: String, html: String, pageUrl: String): UpdateInfo {
        val version = app.api.parseGameResource(html, 348).version.trim().removePrefix("v").ifBlank {
            Regex("""版本(?:号)?\s*[:：]\s*v?(\d+(?:\.\d+)+)""").find(text)?.groupValues?.get(1).orEmpty()
        }
        check(version.isNotBlank()) { "更新页面没有版本号" }
        val links = org.jsoup.Jsoup.parse(html, pageUrl).select("a[href]")
            .map { UpdateLink(it.absUrl("href"), it.text().trim()) }
            .filter { Regex("drive\\.google\\.com|drive\\.usercontent\\.google|pixeldrain|mediafire\\.com|\\.apk(\\?|$)", RegexOption.IGNORE_CASE).containsMatchIn(it.url) }
            .distinctBy { it.url }
        val sha256 = Regex("""SHA-?256\s*[:：]?\s*([0-9a-fA-F]{64})""", RegexOption.IGNORE_CASE).find(text)?.groupValues?.get(1).orEmpty()
        return UpdateInfo(version, links.firstOrNull()?.url.orEmpty(), links.firstOrNull()?.label.orEmpty(), pageUrl, links, sha256, ChangelogParser.extractChangelog(text))
    }

    fun getAppVersion(context: android.content.Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()

    /** Whether version [a] is above [b], comparing the numbers of their dotted parts ("1.10" > "1.9"). */
    fun isNewerVersion(a: String, b: String): Boolean {
        val x = Regex("\\d+").findAll(a).map { it.value.toLong() }.toList()
        val y = Regex("\\d+").findAll(b).map { it.value.toLong() }.toList()
        for (i in 0 until maxOf(x.size, y.size)) {
            val d = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
            if (d != 0) return d > 0
        }
        return false
    }

    /** SHA-256 of each signing certificate of [info] (read with GET_SIGNING_CERTIFICATES). */
    fun getSigningCertHashes(info: android.content.pm.PackageInfo): Set<String> {
        val signing = info.signingInfo ?: return emptySet()
        val signers = if (signing.hasMultipleSigners()) signing.apkContentsSigners else signing.signingCertificateHistory
        return signers.orEmpty().map { cert -> java.security.MessageDigest.getInstance("SHA-256").digest(cert.toByteArray()).joinToString("") { "%02x".format(it) } }.toSet()
    }

    @JvmStatic
    @androidx.compose.runtime.Composable
    fun showSplashWithRetry(status: String, loading: Boolean, onClick: () -> Unit, canRetry: Boolean, canExit: Boolean) =
        SplashWithRetry(status, loading, onClick, canRetry, canExit)
    @JvmStatic
    fun measureWebViewHeight(
        minHeight: Float,
        padding: Float,
        heightState: androidx.compose.runtime.MutableState<androidx.compose.ui.unit.Dp>,
        density: androidx.compose.ui.unit.Density,
        view: android.webkit.WebView,
    ) = LinkUtils.measurePageHeight(minHeight, padding, heightState, density, view)

    // Members that the decompiled continuation frames re-enter
    @JvmStatic
    suspend fun awaitActivityResult(state: androidx.compose.runtime.MutableState<*>, launcher: ActionCallback, intent: android.content.Intent) =
        LinkUtils.awaitActivityResult(state, launcher, intent)

    @JvmStatic
    suspend fun requestPermissions(context: android.content.Context, pending: androidx.compose.runtime.MutableState<Boolean>, callback: ActionCallback, vararg permissions: String) =
        app.download.requestPermissions(context, pending, callback, *permissions)

    /** A Drive folder's files as its rendered view lists them (a hidden WebView on the main thread). */
    @JvmStatic
    suspend fun parseGoogleDriveFolder(context: android.content.Context, url: String): ResolvedDownloadFolder =
        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
            kotlinx.coroutines.coroutineScope { with(DriveFileScraper) { scan(context, url) } }
        }

    /**
     * Asks for the system's VPN consent through [launcher] when the app lacks it and waits for the
     * answer, which the launcher's callback (DownloadActionHandler) puts in the deferred kept in [pending].
     */
    @JvmStatic
    suspend fun requestVpnPermission(context: android.content.Context, pending: androidx.compose.runtime.MutableState<Any?>, launcher: ActionCallback): Boolean {
        val consent = android.net.VpnService.prepare(context) ?: return true
        val answer = kotlinx.coroutines.CompletableDeferred<Boolean>()
        pending.value = answer
        launcher.launch(consent)
        return answer.await()
    }

    /** The update post read in a hidden WebView that gives up after [timeoutMs] (PageScrapeTask, on the main thread). */
    @JvmStatic
    suspend fun loadWithTimeout(context: android.content.Context, timeoutMs: Long): UpdateInfo =
        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
            kotlinx.coroutines.coroutineScope { with(PageScrapeTask(context, timeoutMs)) { invoke() } }
        }
    /** The auth card's Patreon step under the name its restart lambda (ComposableCallAction) calls. */
    @JvmStatic
    @androidx.compose.runtime.Composable
    fun showPatreonComplete(
        patreonToken: String, localExists: Boolean, localAccount: String, onRegisterBind: (NewAccountRequest) -> Unit,
        onBind: (String, String) -> Unit, onMode: (String) -> Unit, busy: Boolean,
    ) = PatreonForm(patreonToken, localExists, localAccount, onRegisterBind, onBind, onMode, busy)

    /** A post's images full screen from [info]'s page; back and close call [onClose]. */
    @JvmStatic
    @androidx.compose.runtime.Composable
    fun ImagePreview(info: ImagePreviewState, onClose: () -> Unit) {
        val pagerState = androidx.compose.foundation.pager.rememberPagerState(info.initialPage) { info.images.size }
        val scope = androidx.compose.runtime.rememberCoroutineScope()
        ImagePreviewContent(info.images, pagerState, scope, info, androidx.compose.ui.Modifier, onClose)
    }

    /** A list row (a comment, an installed game) in its rounded card. */
    @JvmStatic
    @androidx.compose.runtime.Composable
    fun ShowHeader(content: @androidx.compose.runtime.Composable () -> Unit) = RoundPanel { content() }

    /** The vpn tab's account section: the tier's daily traffic and its use. */
    @JvmStatic
    @androidx.compose.runtime.Composable
    fun drawTierCard(client: app.api.PatreonAuthClient, user: com.fenrotix.game.data.UserDto) = AccountSection(client, user)

    /** A failure that stays on screen until [onRetry] runs again. */
    @JvmStatic
    @androidx.compose.runtime.Composable
    fun ShowRetainedError(message: String, onRetry: () -> Unit) = RoundPanel {
        HtmlText(message, color = app.theme.AppColors.alert)
        androidx.compose.material3.TextButton(onRetry) { androidx.compose.material3.Text("重试") }
    }

    /** A game's saves screen under the name its restart lambda (ComposableWrapper) calls. */
    @JvmStatic
    @androidx.compose.runtime.Composable
    fun Content(padding: androidx.compose.foundation.layout.PaddingValues, game: InstalledGame) = HomeContent(padding, game)

    /** A game's manage actions (its saves, uninstall, cancel) over the games list. */
    @JvmStatic
    @androidx.compose.runtime.Composable
    fun ManageInstalledGameDialog(game: InstalledGame, onSaves: () -> Unit, onUninstall: () -> Unit, onCancel: () -> Unit) =
        androidx.compose.ui.window.Dialog(onCancel) { RoundPanel { ManageCard(game, onSaves, onUninstall, onCancel) } }

    /** The members-only mark, [width] × [height] dp, under the name its restart lambda (FloatComposable) calls. */
    @JvmStatic
    @androidx.compose.runtime.Composable
    fun BorderedIconBox(width: Float, height: Float, modifier: androidx.compose.ui.Modifier) = AppFunctions.accessBadge(width, height, modifier)

    @JvmStatic
    @androidx.compose.runtime.Composable
    fun ResourceDetails(post: com.fenrotix.game.data.GamePostDto) = ResourceDetailsCard(post)

    /** The downloads tab under the name its restart lambda (GamePostComposeAction) calls. */
    @JvmStatic
    @androidx.compose.runtime.Composable
    fun DownloadListContent(padding: androidx.compose.foundation.layout.PaddingValues) = app.download.DownloadListContent(padding)
    fun downloadApkToFile(context: android.content.Context, info: UpdateInfo, expectedTotalBytes: Long, copyProgress: () -> java.io.InputStream) =
        LinkUtils.downloadApkToFile(context, info, expectedTotalBytes, copyProgress)

    /** A download method's 应用 ([startAppDownload]) on the picker's states. */
    @Suppress("UNCHECKED_CAST")
    fun startDownload(
        scope: kotlinx.coroutines.CoroutineScope,
        confirmState: androidx.compose.runtime.MutableState<*>,
        cancelFlag: androidx.compose.runtime.MutableState<*>,
        entryState: androidx.compose.runtime.MutableState<*>,
        statusMessage: androidx.compose.runtime.MutableState<*>,
        entryList: androidx.compose.runtime.MutableState<*>,
        selectedKeys: androidx.compose.runtime.MutableState<*>,
        detailState: androidx.compose.runtime.MutableState<*>,
        context: android.content.Context,
        item: com.fenrotix.game.data.DownloadDto,
    ) = startAppDownload(
        scope,
        confirmState as androidx.compose.runtime.MutableState<Boolean>,
        cancelFlag as androidx.compose.runtime.MutableState<Boolean>,
        entryState as androidx.compose.runtime.MutableState<Boolean>,
        statusMessage as androidx.compose.runtime.MutableState<String?>,
        entryList as androidx.compose.runtime.MutableState<List<ResolvedDownloadFolder>>,
        selectedKeys as androidx.compose.runtime.MutableState<Set<String>>,
        detailState as androidx.compose.runtime.MutableState<Boolean>,
        context,
        item,
    )

    /** The picker dialog, as the hand-driven composables call it (every argument given). */
    @JvmStatic
    @androidx.compose.runtime.Composable
    fun ShowParsedDownloadDialog(
        download: com.fenrotix.game.data.DownloadDto?,
        folder: ResolvedDownloadFolder?,
        isParsing: Boolean,
        showBack: Boolean,
        message: String,
        selected: Set<String>,
        selectedCount: Int,
        onBack: () -> Unit,
        onCancel: () -> Unit,
        onItemClick: (ParsedDownloadEntry) -> Unit,
        onItemLongClick: (ParsedDownloadEntry) -> Unit,
        onConfirm: () -> Unit,
    ) = app.download.ShowParsedDownloadDialog(
        download, folder, isParsing, showBack, message, selected, selectedCount, onBack, onCancel, onItemClick, onItemLongClick, onConfirm,
    )

    /** The favourites screen of [client]'s session. */
    @JvmStatic
    @androidx.compose.runtime.Composable
    fun FavoritesScreen(client: app.api.PatreonAuthClient, padding: androidx.compose.foundation.layout.PaddingValues, onOpenPost: (Int) -> Unit) =
        app.download.FavoritesScreen(client.session, padding, onOpenPost)
    /**
     * The home feed as [TransferComposable] restarts it: [PostsScreen] on the client's session. A
     * code-control [command] for the feed waits in it until the feed has run it, then [onCommandDone].
     */
    @JvmStatic
    @androidx.compose.runtime.Composable
    fun HomeContent(
        client: app.api.PatreonAuthClient,
        padding: androidx.compose.foundation.layout.PaddingValues,
        onOpenPost: (Int) -> Unit,
        feed: FeedState,
        onFeedChange: (FeedState) -> Unit,
        searchVisible: Boolean,
        gridLayout: Boolean,
        onSearchVisibleChange: (Boolean) -> Unit,
        command: CodeControlCommand?,
        onCommandDone: () -> Unit,
    ) = PostsScreen(
        client.session,
        padding,
        onOpenPost,
        if (command != null && feed.command == null) feed.copy(command = command) else feed,
        { changed ->
            onFeedChange(changed)
            if (command != null && changed.command == null) onCommandDone()
        },
        searchVisible,
        gridLayout,
        onSearchVisibleChange,
    )
    /** The Patreon sign-in's start, as ScreenLaunchAction hands it the auth card's states: [startPatreonAuth]. */
    @JvmStatic
    fun checkPatreonLogin(
        session: app.api.SessionStore,
        scope: kotlinx.coroutines.CoroutineScope,
        message: androidx.compose.runtime.MutableState<String>,
        user: androidx.compose.runtime.MutableState<com.fenrotix.game.data.UserDto?>,
        loginState: androidx.compose.runtime.MutableState<String>,
        pageShown: androidx.compose.runtime.MutableState<Boolean>,
        detailState: androidx.compose.runtime.MutableState<*>,
        busy: androidx.compose.runtime.MutableState<Boolean>,
        client: app.api.PatreonAuthClient,
        authUrl: androidx.compose.runtime.MutableState<String>,
    ) = startPatreonAuth(session, scope, message, user, loginState, pageShown, detailState, busy, client, authUrl)

    /** A game's card of the downloads (select, start, pause, open, delete), as ItemRowContentLambda draws it with the Java actions. */
    @androidx.compose.runtime.Composable
    fun showDownloadGroup(
        group: DownloadTaskGroup,
        states: Map<String, DownloadFileProgress>,
        onSelect: () -> Any?,
        onStart: () -> Any?,
        onPause: () -> Any?,
        onOpen: () -> Any?,
        onDelete: () -> Any?,
    ) = DownloadGroupContent(group, states, { onSelect() }, { onStart() }, { onPause() }, { onOpen() }, { onDelete() })

    @JvmStatic
    @androidx.compose.runtime.Composable
    fun EditableRow(label: String, value: String, enabled: Boolean, onValueChange: (String) -> Unit, onSave: () -> Unit, onCancel: () -> Unit) =
        app.download.EditableRow(label, value, enabled, onValueChange, onSave, onCancel)

    @JvmStatic
    @androidx.compose.runtime.Composable
    fun UpdateInfoDialog(update: UpdateInfo, label: String, message: String, enabled: Boolean, onDownload: () -> Unit, onDismiss: () -> Unit) =
        app.download.UpdateInfoDialog(update, label, message, enabled, onDownload, onDismiss)

    @JvmStatic
    fun withTestTag(modifier: androidx.compose.ui.Modifier, tag: String): androidx.compose.ui.Modifier =
        testTagged(modifier, tag)

    /** A download task's row (the downloads tab's [app.download.DownloadTaskItem]). */
    @JvmStatic
    @androidx.compose.runtime.Composable
    fun DownloadTaskItem(task: StoredDownloadTask, status: DownloadFileProgress, onClick: () -> Unit, onCopyUrl: () -> Unit, onDelete: () -> Unit) =
        app.download.DownloadTaskItem(task, status, onClick, onCopyUrl, onDelete)

    /** The signed-in user's profile page ([ProfileScreen]) on the client's session. */
    @JvmStatic
    @androidx.compose.runtime.Composable
    fun UserRow(
        client: app.api.PatreonAuthClient,
        padding: androidx.compose.foundation.layout.PaddingValues,
        user: com.fenrotix.game.data.UserDto,
        onUserChange: (com.fenrotix.game.data.UserDto) -> Unit,
        onSaved: () -> Unit,
    ) = ProfileScreen(client.session, padding, user, onUserChange, onSaved)
    // ComposableIntAction's four calls take their flags before the composer, as written there

    /** A spinner in the middle of the space it gets, while a page loads. */
    @JvmStatic
    fun showLoadingIndicator(changed: Int, composer: androidx.compose.runtime.Composer) = composer.compose { LoadingIndicator() }

    /** The account's header: the auth card's title. */
    @JvmStatic
    fun showAccountHeader(changed: Int, composer: androidx.compose.runtime.Composer) = composer.compose { AuthHeader() }

    /** The prompt where a page needs an account and nobody is signed in. */
    @JvmStatic
    fun showLoginPrompt(changed: Int, composer: androidx.compose.runtime.Composer) = composer.compose { LoginPrompt() }

    /** The feed's footer: older posts stay on the older portal. */
    @JvmStatic
    fun renderFooter(changed: Int, composer: androidx.compose.runtime.Composer) = composer.compose { HomeCutoffFooter() }
}
