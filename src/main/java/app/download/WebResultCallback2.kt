/*
 * Turns a string returned from a web view into the result of a suspended lookup. Kind 0 parses a
 * JSON object into a token and language pair and passes the Result, success or failure, to
 * WebsiteTokenTask.finishOnce. Kind 1 parses a JSON array into download entries. Only when at
 * least one entry survives does it build a folder and complete through
 * DriveFileScraper.finishScan. The session flag, continuation, container and web view reference
 * are handed to those finishers unchanged.
 */
package app.download

import android.net.Uri
import android.os.Handler
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebView
import org.json.JSONArray
import org.json.JSONObject
import java.util.regex.Pattern
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope

/**
 * kind 0 reads the Gofile website token from the page, kind 1 reads the Google Drive file list.
 */
class WebResultCallback2 private constructor(
    private val kind: Int,
    private val webViewRef: Ref.ObjectRef<*>,
    private val session: Ref.BooleanRef,
    private val listener: CancellableContinuation<*>,
    private val container: ViewGroup,
    private val payload: Any?
) : ValueCallback<String?> {

    constructor(
        listener: CancellableContinuation<ResolvedDownloadFolder>,
        scope: CoroutineScope,
        container: ViewGroup,
        pageUrl: String,
        session: Ref.BooleanRef,
        webViewRef: Ref.ObjectRef<WebView>
    ) : this(1, webViewRef, session, listener, container, pageUrl)

    /**
     * Used for the token callback: the handler goes into payload, while request and scope are not
     * kept.
     */
    constructor(
        request: WebPageLoadClient,
        session: Ref.BooleanRef,
        listener: CancellableContinuation<*>,
        handler: Handler,
        scope: CoroutineScope,
        container: ViewGroup,
        webViewRef: Ref.ObjectRef<*>
    ) : this(0, webViewRef, session, listener, container, handler)

    override fun onReceiveValue(raw: String?) {
        when (kind) {
            0 -> {
                // The raw value is unquoted into JSON text; a null raw value throws here, outside
                // runCatching.
                val value = unquoteJsonString(raw as String)
                val result = runCatching {
                    val json = JSONObject(value)
                    val errorMessage = json.optString("error")
                    // error() throws inside runCatching, so a non-blank error field becomes a
                    // failed Result rather than escaping the callback.
                    if (errorMessage.isNotBlank()) error("Gofile 令牌生成失败：$errorMessage")
                    val token = json.optString("websiteToken")
                    val language = json.optString("language")
                    // The whole string must be exactly 64 hex digits in either case; 63 digits, or
                    // one non-hex character, gives a failed Result.
                    val pattern = Pattern.compile("^[a-fA-F0-9]{64}$")
                    if (!pattern.matcher(token).matches()) error("Gofile 令牌格式异常")
                    Pair(token, language)
                }
                WebsiteTokenTask.finishOnce(
                    session,
                    listener,
                    payload as Handler,
                    container,
                    webViewRef,
                    result
                )
            }
            else -> {
                val fileListJson = unquoteJsonString(raw as String)
                val pageUrl = payload as String
                // A blank list gives no entries, and any JSON exception inside runCatching also
                // falls back to an empty list.
                val items = if (fileListJson.isBlank()) {
                    emptyList<ParsedDownloadEntry>()
                } else {
                    runCatching {
                        val array = JSONArray(fileListJson)
                        buildList {
                            for (index in 0 until array.length()) {
                                val item = array.optJSONObject(index) ?: continue
                                // Non-object elements and items whose trimmed id is blank are
                                // skipped.
                                val nativeId = item.optString("id").trim()
                                if (nativeId.isBlank()) continue
                                val displayName = item.optString("name").extractFileName()
                                    .ifBlank { "Google Drive 文件" }
                                // A missing name first becomes the generic label; names that pass
                                // isActionLabel or fail isArchiveFileName are dropped.
                                if (displayName.isActionLabel() || !displayName.isArchiveFileName()) continue
                                val driveViewUrl =
                                    LinkUtils.buildDriveViewUrl(nativeId)
                                val sourceUrl = AppConstants.resolveFileName(pageUrl, nativeId)
                                // Builds a custom-scheme URL whose query parameters carry the id,
                                // display name and resolved source URL.
                                val downloadUrl = Uri.Builder()
                                    .scheme("exampledev-gdrive")
                                    .authority("download")
                                    .appendQueryParameter("id", nativeId)
                                    .appendQueryParameter("name", displayName)
                                    .appendQueryParameter("source", sourceUrl)
                                    .build()
                                    .toString()
                                // The key joins name, URL and id, and distinctBy later keeps only
                                // the first item for each key.
                                add(
                                    ParsedDownloadEntry(
                                        key = joinWithPipe(displayName,
                                            downloadUrl,
                                            nativeId
                                        ),
                                        id = nativeId,
                                        name = displayName,
                                        url = downloadUrl,
                                        kind = ItemType.File,
                                        sizeBytes = parseSize(item.optString("size")),
                                        type = displayName.detectFileType(
                                            driveViewUrl
                                        ),
                                        sourceUrl = pageUrl
                                    )
                                )
                            }
                        }.distinctBy { item -> item.key }
                    }.getOrElse { emptyList() }
                }
                // With no entries, nothing completes the continuation here.
                if (items.isNotEmpty()) {
                    // The web view is set later by the caller; reading it before that is an error.
                    val webView = webViewRef.element
                        ?: throw UninitializedPropertyAccessException("lateinit property webView has not been initialized")
                    // The title loses its " - Google Drive" suffix and falls back to the generic
                    // label when blank.
                    val pageTitle = (webView as WebView).title
                        ?.replace(" - Google Drive", "")
                        ?.trim()
                        .orEmpty()
                    val folder = ResolvedDownloadFolder(
                        title = pageTitle.ifBlank { "Google Drive 文件" },
                        sourceUrl = pageUrl,
                        note = "已从 Google Drive 页面读取文件列表",
                        entries = items
                    )
                    @Suppress("UNCHECKED_CAST")
                    DriveFileScraper.finishScan(session, listener as CancellableContinuation<ResolvedDownloadFolder>, container, webViewRef as Ref.ObjectRef<WebView>, Result.success(folder))
                }
            }
        }
    }
}
