package app.download

/**
 * R8 merged many unrelated top-level helpers and composables into this one facade; it holds only
 * the members that the app's files call, each doing what its callers show.
 */
object LinkUtils {
    /** System property naming the base URL (`http://127.0.0.1:<port>`) that stands for every file host; unset, the real hosts. */
    const val HOSTS_PROPERTY = "fenrotix.hosts"

    /** The base URL of a file host: `https://<host>`, or the one that [HOSTS_PROPERTY] names. */
    @JvmStatic
    fun hostUrl(host: String): String = System.getProperty(HOSTS_PROPERTY)?.trimEnd('/') ?: "https://$host"

    fun isStubUrl(url: String): Boolean = System.getProperty(HOSTS_PROPERTY)?.let { url.startsWith(it.trimEnd('/')) } == true

    fun hashStringSha256(value: String): String =
        java.security.MessageDigest.getInstance("SHA-256").digest(value.toByteArray()).joinToString("") { "%02x".format(it) }

    fun hashFileSha256(file: java.io.File): String {
        val digest = java.security.MessageDigest.getInstance("SHA-256")
        file.inputStream().use { input ->
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    /** Renames into place, or copies and deletes when the two lie on different file systems. */
    fun moveFileSafely(source: java.io.File, target: java.io.File) {
        target.parentFile?.mkdirs()
        if (target.exists()) target.delete()
        if (source.renameTo(target)) return
        source.copyTo(target, overwrite = true)
        source.delete()
    }

    fun appendQueryParameters(url: String, params: Map<String, String>): String {
        val builder = android.net.Uri.parse(url).buildUpon()
        params.forEach { (key, value) -> builder.appendQueryParameter(key, value) }
        return builder.build().toString()
    }

    /** A file name without path separators or characters that file systems refuse. */
    fun sanitizeFileName(name: String): String =
        name.replace(Regex("[\\\\/:*?\"<>|\\p{Cntrl}]"), "_").trim().trim('.').ifBlank { "download.bin" }.take(180)

    /** Bytes already in a partial file and the validator (ETag / Last-Modified) they were fetched under. */
    class ResumeState(val offset: Long, val validator: String)

    /** The resume point of [part]; zero when its meta file belongs to another download. */
    fun loadResumeState(part: java.io.File, meta: java.io.File, key: String): ResumeState {
        val lines = runCatching { meta.readLines() }.getOrDefault(emptyList())
        if (!part.isFile || lines.firstOrNull() != key) {
            part.delete()
            return ResumeState(0L, "")
        }
        return ResumeState(part.length(), lines.getOrNull(1).orEmpty())
    }

    fun saveResumeState(meta: java.io.File, key: String, validator: String) {
        meta.writeText("$key\n$validator\n")
    }

    /** A Drive file's view page. */
    fun buildDriveViewUrl(fileId: String): String = "${hostUrl("drive.google.com")}/file/d/${android.net.Uri.encode(fileId)}/view"

    /** A share or view link turned into its direct download link; other links come back unchanged. */
    fun resolveDownloadUrl(url: String): String {
        val uri = android.net.Uri.parse(url.trim())
        val segments = uri.pathSegments
        val driveHost = uri.host.orEmpty().endsWith("drive.google.com") || isStubUrl(url)
        val driveId = when {
            !driveHost -> null
            segments.size >= 3 && segments[0] == "file" && segments[1] == "d" -> segments[2]
            segments.lastOrNull() == "open" || segments.lastOrNull() == "uc" -> uri.getQueryParameter("id")
            else -> null
        }
        if (driveId.isNullOrBlank()) return url.trim()
        return "${hostUrl("drive.usercontent.google.com")}/download?id=${android.net.Uri.encode(driveId)}&export=download"
    }

    /** [link] resolved against [base]; blank when either is not a usable URL. */
    fun resolveUrl(base: String, link: String): String {
        if (link.isBlank()) return ""
        return with(okhttp3.HttpUrl) { base.toHttpUrlOrNull()?.resolve(link.trim())?.toString() }.orEmpty()
    }

    fun isMediafireUrl(url: String): Boolean = url.isMediafireUrl()

    /** Any MediaFire link: a file's or folder's page as well as a direct link. */
    fun isMediafireLink(url: String): Boolean {
        val host = runCatching { android.net.Uri.parse(url).host }.getOrNull().orEmpty().lowercase()
        return host == "mediafire.com" || host.endsWith(".mediafire.com") || isStubUrl(url)
    }

    fun parseQuickKey(url: String): String = app.download.parseQuickKey(url)

    /** Opens a finished task's file: an APK in the app's installer screen, anything else in the app that takes its type. */
    @JvmStatic
    fun openDownloadedFile(context: android.content.Context, task: StoredDownloadTask) {
        val file = java.io.File(ProgressDns.loadProgress(context, AppConstants.formatCacheKey(task)).path)
        if (!file.isFile) {
            android.widget.Toast.makeText(context, "下载文件不存在", android.widget.Toast.LENGTH_SHORT).show()
            return
        }
        val intent = if (file.extension.equals("apk", ignoreCase = true)) {
            android.content.Intent().setClassName(context, "com.fenrotix.game.ApkInstallActivity")
                .putExtra("apk_source", android.net.Uri.fromFile(file).toString())
                .putExtra("apk_display_name", file.name)
        } else {
            val uri = androidx.core.content.FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
            val type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"
            android.content.Intent(android.content.Intent.ACTION_VIEW).setDataAndType(uri, type)
                .addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        runCatching { context.startActivity(intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)) }
            .onFailure { android.widget.Toast.makeText(context, "没有可以打开此文件的应用", android.widget.Toast.LENGTH_SHORT).show() }
    }

    /** Asks to delete [tasks] (the confirm dialog reads [state]); [closeGroup] leaves the open game's list after it. */
    @JvmStatic
    @JvmOverloads
    fun updateLinkGroup(
        state: androidx.compose.runtime.MutableState<Any?>,
        title: String,
        tasks: List<StoredDownloadTask>,
        closeGroup: Boolean = false,
        clearAll: Boolean = false,
    ) {
        state.value = PendingDownloadDelete(title, tasks, closeGroup, clearAll)
    }

    /** A MediaFire file's id, name and size from the API; the link stays the file's page. */
    @JvmStatic
    fun fetchMediaFireEntry(url: String): MediaFireEntryInfo {
        val key = parseQuickKey(url)
        check(key.isNotBlank()) { "无法识别 MediaFire 文件" }
        val info = requestMediaFireApi(
            "https://www.mediafire.com/api/1.5/file/get_info.php?quick_key=${android.net.Uri.encode(key)}&response_format=json"
        ).optJSONObject("file_info") ?: error("MediaFire 未返回文件信息")
        return MediaFireEntryInfo(info.optLong("size", 0L), key, info.optString("filename"), url)
    }

    @JvmStatic
    @androidx.compose.runtime.Composable
    fun RoundPanel(content: @androidx.compose.runtime.Composable androidx.compose.foundation.layout.ColumnScope.() -> Unit) =
        app.download.RoundPanel(content)

    /** The APK behind an update link: a drive's share page gives its direct download. */
    @JvmStatic
    suspend fun resolveApkDownloadUrl(context: android.content.Context, url: String): String =
        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            // A PixelDrain file downloads from the host its info answered on
            val pixelDrainId = parseDrivePath(url).takeIf { isDownloadPageUrl(url) }
            if (pixelDrainId == null) resolveDownloadUrl(url)
            else buildPixelDrainDownloadUrl(pixelDrainId, fetchPixelDrainInfo(pixelDrainId)?.host ?: AppConstants.pixelDrainHosts.first())
        }

    /**
     * Downloads the update APK into the app's Downloads folder, checks it ([ApkValidator]: package,
     * version, signer, sha256) and hands it to the app's installer screen.
     */
    @JvmStatic
    suspend fun saveToDownloads(context: android.content.Context, info: UpdateInfo, url: String) {
        val file = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            // PixelDrain's fetch checks length and SHA-256 on the way; a Drive file passes its confirm page first
            val driveId = android.net.Uri.parse(url).getQueryParameter("id")?.takeIf { url.startsWith("${hostUrl("drive.usercontent.google.com")}/download?") }
            val apk = when {
                isDownloadPageUrl(url) -> PixelDrainFetcher(context, url, emptyMap(), 0L, info, info.sha256).download()
                driveId != null -> GDriveUpdateTask(context, GoogleDriveDownloadSpec(driveId, "update.apk", url), "update")()
                    .let { verifyApk(context, info, it) }
                else -> okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url(url).build()).execute().use { response ->
                    check(response.isSuccessful) { "更新下载失败（HTTP ${response.code}）" }
                    downloadApkToFile(context, info, 0L) { response.body!!.byteStream() }
                }
            }
            ApkValidator(context, info, apk).validate()
            apk
        }
        context.startActivity(
            android.content.Intent(context, com.fenrotix.game.ApkInstallActivity::class.java)
                .putExtra("apk_source", android.net.Uri.fromFile(file).toString())
                .putExtra("apk_display_name", file.name)
                .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }

    @JvmStatic
    @androidx.compose.runtime.Composable
    fun LabeledValue(label: String, value: String) = app.download.LabeledValue(label, value)

    /** The system page that grants this app access to all files (Android 11+), else its app details. */
    fun buildAllFilesAccessIntent(context: android.content.Context): android.content.Intent {
        val pkg = android.net.Uri.parse("package:${context.packageName}")
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            android.content.Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, pkg)
        } else {
            android.content.Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, pkg)
        }
    }

    /**
     * Starts [intent] through [launcher] and suspends until its result came back: the launcher's
     * callback (StateResultCallback) completes the deferred kept in [state].
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun awaitActivityResult(
        state: androidx.compose.runtime.MutableState<*>,
        launcher: androidx.activity.compose.ManagedActivityResultLauncher<android.content.Intent, androidx.activity.result.ActivityResult>,
        intent: android.content.Intent,
    ) {
        val answer = kotlinx.coroutines.CompletableDeferred<Unit>()
        (state as androidx.compose.runtime.MutableState<Any?>).value = answer
        if (runCatching { launcher.launch(intent) }.isFailure) answer.complete(Unit)
        answer.await()
    }

    // The auth card's parts (AuthForms.kt), under the names LoginItemContent calls
    @androidx.compose.runtime.Composable
    fun AuthHeader() = app.download.AuthHeader()

    @androidx.compose.runtime.Composable
    fun AuthModeTabs(mode: String, busy: Boolean, onMode: (String) -> Unit) = app.download.AuthModeTabs(mode, busy, onMode)

    @androidx.compose.runtime.Composable
    fun LoginForm(
        onLogin: (String, String, Boolean) -> Unit, onRegister: () -> Any?, onRecover: () -> Any?, onPatreon: () -> Unit,
        busy: Boolean, session: app.api.SessionStore, message: String,
    ) = app.download.LoginForm(onLogin, onRegister, onRecover, onPatreon, busy, session, message)

    @androidx.compose.runtime.Composable
    fun RegisterForm(client: app.api.PatreonAuthClient, onRegister: (NewAccountRequest) -> Unit, onMode: (String) -> Unit, busy: Boolean) =
        app.download.RegisterForm(client, onRegister, onMode, busy)

    @androidx.compose.runtime.Composable
    fun RecoverForm(client: app.api.PatreonAuthClient, onMode: (String) -> Unit, onMessage: (String) -> Unit) =
        app.download.RecoverForm(client, onMode, onMessage)

    @androidx.compose.runtime.Composable
    fun PatreonForm(
        patreonToken: String, localExists: Boolean, localAccount: String, onRegisterBind: (NewAccountRequest) -> Unit,
        onBind: (String, String) -> Unit, onMode: (String) -> Unit, busy: Boolean,
    ) = app.download.PatreonForm(patreonToken, localExists, localAccount, onRegisterBind, onBind, onMode, busy)

    @androidx.compose.runtime.Composable
    fun StatusMessage(message: String) = app.download.StatusMessage(message)

    /**
     * The startup check: the server's ping and the update post together ([startup]). The app
     * is ready once the server answered; otherwise a retry is offered.
     */
    @JvmStatic
    suspend fun checkStartupConnectivity(
        context: android.content.Context,
        client: app.api.PatreonAuthClient,
        updateInfo: androidx.compose.runtime.MutableState<UpdateInfo?>,
        ready: androidx.compose.runtime.MutableState<Boolean>,
        retryAllowed: androidx.compose.runtime.MutableState<Boolean>,
    ) {
        retryAllowed.value = false
        val update = java.util.concurrent.atomic.AtomicReference<UpdateInfo?>()
        val reachable = java.util.concurrent.atomic.AtomicBoolean(false)
        kotlinx.coroutines.coroutineScope { startup(update, context, client, reachable) }
        updateInfo.value = update.get()
        ready.value = reachable.get()
        retryAllowed.value = !reachable.get()
    }
    /** A post's HTML body in a WebView that grows to the page's height (120 dp until measured). */
    @JvmStatic
    @androidx.compose.runtime.Composable
    fun PageWebView(html: String) {
        val height = androidx.compose.runtime.remember(html) { androidx.compose.runtime.mutableStateOf(androidx.compose.ui.unit.Dp(120f)) }
        HtmlWebView(html, 120f, height, androidx.compose.ui.platform.LocalDensity.current, 0f)
    }

    /** The images of a post body as a swipeable row; a tap opens them full screen at that image. */
    @JvmStatic
    @androidx.compose.runtime.Composable
    fun imagePreviewPager(images: List<*>, title: String, onImageClick: (List<String>, Int) -> Unit) {
        val pages = images.map { it.toString() }
        val state = androidx.compose.foundation.pager.rememberPagerState { pages.size }
        androidx.compose.foundation.pager.HorizontalPager(state, pageSpacing = androidx.compose.ui.unit.Dp(8f)) { page ->
            LocalImageScreenPage(title, page, pages, onImageClick)
        }
    }

    /** Asks the page for its height; [WebViewHeightCallback] stores it (at least [minHeight] dp). */
    @JvmStatic
    fun measurePageHeight(
        minHeight: Float,
        @Suppress("UNUSED_PARAMETER") padding: Float,
        heightState: androidx.compose.runtime.MutableState<androidx.compose.ui.unit.Dp>,
        density: androidx.compose.ui.unit.Density,
        view: android.webkit.WebView,
    ) {
        view.evaluateJavascript(
            "(function(){return Math.max(document.body.scrollHeight,document.documentElement.scrollHeight);})()",
            @Suppress("UNCHECKED_CAST")
            (WebViewHeightCallback(minHeight, MAX_PAGE_HEIGHT, heightState, density, view) as android.webkit.ValueCallback<String>),
        )
    }

    // a WebView taller than this would hold the whole page in one texture
    private const val MAX_PAGE_HEIGHT = 20000f

    /** evaluateJavascript gives its result as JSON: a string comes quoted. */
    @JvmStatic
    fun unquoteJsResult(value: String?): String = value.orEmpty().trim().removeSurrounding("\"")

    /** Java reaches a Dp only boxed: [value] dp as a boxed Dp. */
    @JvmStatic
    fun dp(value: Float): Any = androidx.compose.ui.unit.Dp(value)

    @JvmStatic
    fun openLink(context: android.content.Context, url: String) = AppConstants.openLink(context, url)

    @JvmStatic
    @androidx.compose.runtime.Composable
    fun ResourceDetailsCard(post: com.fenrotix.game.data.GamePostDto) = app.download.ResourceDetailsCard(post)

    /** A PixelDrain file link (`/u/<id>` or the API's `/api/file/<id>`), on its own host or the one standing in for it. */
    @JvmStatic
    fun isDownloadPageUrl(url: String): Boolean {
        val host = runCatching { android.net.Uri.parse(url).host }.getOrNull().orEmpty().lowercase()
        return (host.contains("pixeldrain") || isStubUrl(url)) && parseDrivePath(url).isNotBlank()
    }

    /** PixelDrain answers a refused download (limit, captcha, missing file) with JSON naming why: that reason, not a bare status. */
    @JvmStatic
    fun checkResponseForErrors(response: okhttp3.Response, fileName: String) {
        if (response.isSuccessful) return
        val body = runCatching { org.json.JSONObject(response.peekBody(65536).string()) }.getOrNull()
        val reason = body?.optString("message")?.ifBlank { body.optString("value") }.orEmpty()
        if (reason.isNotBlank()) throw java.io.IOException("$fileName 下载被 PixelDrain 拒绝：$reason")
    }

    @JvmStatic
    fun downloadApkToFile(context: android.content.Context, info: UpdateInfo, expectedTotalBytes: Long, copyProgress: () -> java.io.InputStream) =
        app.download.downloadApkToFile(context, info, expectedTotalBytes, copyProgress)

    @JvmField
    val pixelDrainHosts: List<String> = AppConstants.pixelDrainHosts

    @JvmStatic
    fun pauseDownload(context: android.content.Context, task: StoredDownloadTask, byUser: Boolean) = AppConstants.pauseDownload(context, task, byUser)
    /** A folder entry's open in the picker ([startResolveAndDownload]) on the picker's states. */
    @Suppress("UNCHECKED_CAST")
    fun startDownload(
        scope: kotlinx.coroutines.CoroutineScope,
        repository: androidx.compose.runtime.MutableState<Any?>,
        cache: androidx.compose.runtime.MutableState<Any?>,
        context: android.content.Context,
        client: androidx.compose.runtime.MutableState<Any?>,
        game: androidx.compose.runtime.MutableState<Any?>,
        logger: androidx.compose.runtime.MutableState<Any?>,
        component: ParsedDownloadEntry,
    ) = startResolveAndDownload(
        scope,
        repository as androidx.compose.runtime.MutableState<Boolean>,
        cache as androidx.compose.runtime.MutableState<String?>,
        context,
        client as androidx.compose.runtime.MutableState<List<ResolvedDownloadFolder>>,
        game as androidx.compose.runtime.MutableState<Boolean>,
        logger as androidx.compose.runtime.MutableState<Set<String>>,
        component,
    )

    @JvmStatic
    fun setBooleanValue3(state: androidx.compose.runtime.MutableState<Any?>, value: Boolean) {
        state.value = value
    }
    /** material3's Text under a name Java can call (its Color and TextUnit parameters mangle the library's). */
    @JvmStatic
    @JvmName("appText")
    @androidx.compose.runtime.Composable
    fun appText(
        text: String,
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
    ) = androidx.compose.material3.Text(
        text, modifier, color, fontSize, fontStyle, fontWeight, fontFamily, letterSpacing, textDecoration, textAlign,
        lineHeight, overflow, softWrap, maxLines, minLines, onTextLayout, style,
    )

    /** The detail page as [SheetContentLambda] restarts it: the client's session, no notice. */
    @JvmStatic
    @androidx.compose.runtime.Composable
    fun PostDetailScreen(
        client: app.api.PatreonAuthClient,
        postId: Int,
        user: com.fenrotix.game.data.UserDto,
        padding: androidx.compose.foundation.layout.PaddingValues,
        onSignOut: () -> Unit,
        detail: DetailScreenCache,
        onDetailChange: (DetailScreenCache) -> Unit,
        command: CodeControlCommand?,
        onCommandDone: () -> Unit,
    ) = app.download.PostDetailScreen(client.session, postId, user, padding, onSignOut, detail, onDetailChange, null, {}, command, onCommandDone)

    @JvmStatic
    @androidx.compose.runtime.Composable
    fun showLabeledTexts(title: String, body: String) = LabeledTexts(title, body)

    @JvmStatic
    @androidx.compose.runtime.Composable
    fun GameResourceIcon(icon: String, label: String) = app.download.GameResourceIcon(icon, label)

    @JvmStatic
    @androidx.compose.runtime.Composable
    fun ShowFieldEditor(value: String, label: String, onValueChange: (String) -> Unit) =
        app.download.ShowFieldEditor(value, label, onValueChange)

    @JvmStatic
    @androidx.compose.runtime.Composable
    fun DrawField(value: String, label: String, onValueChange: (String) -> Unit) = app.download.DrawField(value, label, onValueChange)

    @JvmStatic
    @JvmName("AuthInputField")
    @androidx.compose.runtime.Composable
    fun AuthInputField(value: String, label: String, modifier: androidx.compose.ui.Modifier = androidx.compose.ui.Modifier,
        keyboardType: androidx.compose.ui.text.input.KeyboardType = androidx.compose.ui.text.input.KeyboardType.Text,
        enabled: Boolean = true, onValueChange: (String) -> Unit) =
        app.download.AuthInputField(value, label, modifier, keyboardType, enabled, onValueChange)
    /** The picker's row of one parsed file (ContentSurface), for ItemRowComposable. */
    @JvmStatic
    @androidx.compose.runtime.Composable
    fun downloadItemRow(item: DownloadItem, index: Int, selected: Boolean, onClick: () -> Unit, onSecondaryClick: () -> Unit) =
        ContentSurface(item, index, selected, onClick, onSecondaryClick)
    /** Starts the game the way the saves panel does (SaveLaunchAction): its launch intent through the launcher, or a message. */
    @JvmStatic
    fun launchGameAction(
        context: android.content.Context,
        game: InstalledGame,
        state: androidx.compose.runtime.MutableState<String>,
        launcher: androidx.activity.compose.ManagedActivityResultLauncher<android.content.Intent, androidx.activity.result.ActivityResult>,
    ) = SaveLaunchAction(context, game, state, launcher, 0).invoke()

    /** A short note in a rounded badge: the accent's when [highlighted], muted otherwise. */
    @JvmStatic
    @androidx.compose.runtime.Composable
    fun showInfoBadge(text: String, highlighted: Boolean, modifier: androidx.compose.ui.Modifier = androidx.compose.ui.Modifier) =
        app.download.CategoryChip(text, highlighted, modifier)

    /** [AppConstants.showUpdatePage] (a task's retry hint) under the name ParameterizedComposableLambda calls. */
    @JvmStatic
    @androidx.compose.runtime.Composable
    fun showUpdatePage(
        text: String = "下载失败，点击开始可从已下载的部分继续",
        showError: Boolean,
        modifier: androidx.compose.ui.Modifier = androidx.compose.ui.Modifier,
    ) = AppConstants.showUpdatePage(text, showError, modifier)

    /** The feed's post card ([app.download.showGameCard]); a click hands the post on. */
    @JvmStatic
    @androidx.compose.runtime.Composable
    fun showGameCard(post: com.fenrotix.game.data.GamePostDto, onAction: (com.fenrotix.game.data.GamePostDto) -> Unit, large: Boolean = false) =
        app.download.showGameCard(post, onAction, large)
}
