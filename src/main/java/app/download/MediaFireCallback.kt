/*
 * Turns the string returned by a WebView script into a download result, in one of two modes fixed
 * by which constructor was used. In mode 0 it parses tab-separated link lines, tries the first
 * link that resolves to a direct download through resolveTargetTab, and falls back to the top
 * entry from rankDownloadLinks. In the other mode it parses a JSON list of rendered rows into file
 * entries, records any page problem in problemRef, and hands a ResolvedDownloadFolder to
 * completeExtraction when at least one entry survives. The refs, continuation, handler and
 * container are passed through unchanged to those helpers.
 */
package app.download

import android.os.Handler
import android.util.Log
import android.view.ViewGroup
import android.webkit.ValueCallback
import app.download.MediaFireResolver.completeExtraction
import android.webkit.WebView
import app.download.AppConstants.detectFileType
import app.download.AppConstants.isDirectDownloadUrl
import app.download.AppConstants.resolveDownloadUrl
import app.download.unquoteJsonString as decodeJsString
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray
import org.json.JSONObject
import java.io.Serializable
import java.util.ArrayList
import java.util.HashSet

/**
 * Receives the result of a script run in a WebView.
 * Mode 0 picks a download link from tab-separated "url\ttext" lines;
 * other modes read the rendered MediaFire folder rows.
 */
class MediaFireCallback : ValueCallback<String> {
    /**
     * Set to 0 by the link-picking constructor and 1 by the folder-row constructor; onReceiveValue
     * branches on it.
     */
    private val mode: Int
    private val sourceUrl: String
    /**
     * Cast to ObjectRef<String> in folder-row mode to receive the page's problem text.
     */
    private val problemRef: Ref.ObjectRef<*>
    private val flagRef: Ref.BooleanRef
    private val scope: CancellableContinuation<*>
    private val handler: Handler
    private val container: ViewGroup
    /**
     * Holds a Ref.IntRef in mode 0 and a Ref.ObjectRef wrapping a WebView in mode 1;
     * onReceiveValue casts it back by mode, so the state type and mode must stay paired.
     */
    private val state: Serializable

    /**
     * Builds the folder-row callback (mode 1), storing the WebView ref as state.
     */
    constructor(
        scope: CancellableContinuation<*>,
        coroutineScope: CoroutineScope,
        handler: Handler,
        container: ViewGroup,
        sourceUrl: String,
        flagRef: Ref.BooleanRef,
        problemRef: Ref.ObjectRef<String>,
        state: Ref.ObjectRef<WebView>
    ) {
        this.mode = 1
        this.sourceUrl = sourceUrl
        this.problemRef = problemRef
        this.flagRef = flagRef
        this.scope = scope
        this.handler = handler
        this.state = state
        this.container = container
    }

    /**
     * Builds the link-picking callback (mode 0), storing the IntRef as state.
     */
    constructor(
        sourceUrl: String,
        state: Ref.IntRef,
        problemRef: Ref.ObjectRef<*>,
        flagRef: Ref.BooleanRef,
        scope: CancellableContinuation<*>,
        handler: Handler,
        container: ViewGroup
    ) {
        this.mode = 0
        this.sourceUrl = sourceUrl
        this.state = state
        this.problemRef = problemRef
        this.flagRef = flagRef
        this.scope = scope
        this.handler = handler
        this.container = container
    }

    override fun onReceiveValue(value: String) {
        when (mode) {
            0 -> {
                val htmlSnapshot = decodeJsString(value)
                val links = htmlSnapshot.lines()
                    .map {
                        val rawUrl = it.substringBefore("\t").trim()
                        DownloadLink(
                            url = rawUrl,
                            visibleText = it.substringAfter("\t", "").trim()
                        )
                    }
                    .filter { it.url.isNotBlank() }
                // Takes the first link, in line order, whose resolved URL passes
                // isDirectDownloadUrl.
                val directLinkOrNull = links
                    .firstOrNull { isDirectDownloadUrl(resolveDownloadUrl(it.url)) }
                val targetUrl = sourceUrl
                // The fallback runs when no direct link exists or resolveTargetTab returns false
                // for it; short-circuiting keeps resolveTargetTab from being called with a null
                // link.
                if (directLinkOrNull == null || !resolveTargetTab(
                        state as Ref.IntRef,
                        problemRef,
                        flagRef,
                        scope,
                        handler,
                        container,
                        directLinkOrNull.url,
                        targetUrl
                    )
                ) {
                    // No usable direct link: try the best ranked one instead
                    val fallbackUrl = rankDownloadLinks(links).firstOrNull()
                    // If the ranking yields no entry, no tab is resolved.
                    fallbackUrl?.let {
                        resolveTargetTab(
                            state as Ref.IntRef,
                            problemRef,
                            flagRef,
                            scope,
                            handler,
                            container,
                            it.url,
                            targetUrl
                        )
                    }
                }
            }
            else -> {
                val resolved: MediaFireRenderedSnapshot
                val fromWeb = decodeJsString(value)
                // A blank result becomes an empty snapshot, which completes no folder below.
                if (fromWeb.isBlank()) {
                    resolved = MediaFireRenderedSnapshot()
                } else {
                    resolved = try {
                        val json = fromWeb.trim()
                        var noteStr = ""
                        var titleStr = ""
                        val rowsArr: JSONArray
                        // Accepts either an object with problem, title and rows, or a bare array
                        // of rows; optString returns an empty string for missing fields.
                        if (json.startsWith("{")) {
                            val rootObj = JSONObject(json)
                            noteStr = rootObj.optString("problem")
                            titleStr = stripScriptAndStyle(rootObj.optString("title")).trim()
                            rowsArr = rootObj.optJSONArray("rows") ?: JSONArray()
                        } else {
                            rowsArr = JSONArray(json)
                        }
                        val itemList = ArrayList<ParsedDownloadEntry>()
                        for (idx in 0 until rowsArr.length()) {
                            // Array elements that are not JSON objects are skipped.
                            val rowObj = rowsArr.optJSONObject(idx) ?: continue
                            val urlStr = rowObj.optString("url").trim()
                            var maybeKey = rowObj.optString("id").trim()
                            // Without an id, the key is derived from the row URL by parseQuickKey.
                            if (maybeKey.isBlank()) {
                                maybeKey = parseQuickKey(urlStr)
                            }
                            var nameStr = stripScriptAndStyle(rowObj.optString("name")).trim()
                            if (nameStr.isBlank()) {
                                nameStr = urlStr.extractFileNameFromUrl()
                            }
                            // Last resort is a numbered placeholder name, 1-based from the row
                            // index so the third row gets 3, used only when a key exists.
                            if (nameStr.isBlank()) {
                                nameStr = if (maybeKey.isNotBlank()) "MediaFire \u6587\u4ef6 ${idx + 1}" else ""
                            }
                            // With no row URL, one is built from the key and the name.
                            val finalUrl = if (urlStr.isNotBlank()) urlStr else buildMediaFireUrl(maybeKey, nameStr)
                            // Rows still missing a name or a URL are dropped.
                            if (nameStr.isNotBlank() && finalUrl.isNotBlank()) {
                                val sizeStr = parseSize(rowObj.optString("size"))
                                val typeEnum = detectFileType(nameStr, finalUrl)
                                // The entry key joins name, URL and quick key through
                                // joinWithPipe, and every row is typed as File.
                                itemList.add(
                                    ParsedDownloadEntry(
                                        joinWithPipe(nameStr, finalUrl, maybeKey),
                                        maybeKey,
                                        nameStr,
                                        finalUrl,
                                        ItemType.File,
                                        sizeStr,
                                        typeEnum,
                                        sourceUrl
                                    )
                                )
                            }
                        }
                        // HashSet.add returns false for a key already seen, so only the first
                        // entry per key is kept and the original order is preserved.
                        val seenKeys = HashSet<String>()
                        val uniqueItems = itemList.filter {
                            seenKeys.add(it.key)
                        }
                        MediaFireRenderedSnapshot(
                            problemText = noteStr,
                            renderedTitle = titleStr,
                            items = uniqueItems
                        )
                    } catch (ex: Throwable) {
                        // Any parse failure is logged and becomes an empty snapshot, so malformed
                        // JSON yields no items rather than an exception.
                        Log.w("ExampleDownload", "MediaFire rendered parse failed: ${ex.message}", ex)
                        MediaFireRenderedSnapshot()
                    }
                }
                // The problem text is published even when items are also found.
                if (resolved.problemText.isNotBlank()) {
                    (problemRef as Ref.ObjectRef<String>).element = resolved.problemText
                    Log.w(
                        "ExampleDownload",
                        "MediaFire page problem: ${resolved.problemText}, title=${resolved.renderedTitle}"
                    )
                }
                // With no items, nothing is completed from this callback.
                if (resolved.items.isNotEmpty()) {
                    // Title preference is the file name from sourceUrl, then the rendered title,
                    // then a fixed default label.
                    val derivedTitle = sourceUrl.extractFileNameFromUrl().run {
                        when {
                            this.isNotBlank() -> this
                            resolved.renderedTitle.isBlank() -> "MediaFire 文件夹"
                            else -> resolved.renderedTitle
                        }
                    }
                    // The folder goes out as a successful Result together with the continuation
                    // and the shared refs.
                    completeExtraction(
                        flagRef,
                        scope,
                        handler,
                        state as Ref.ObjectRef<*>,
                        container,
                        Result.success(ResolvedDownloadFolder(
                            title = derivedTitle,
                            sourceUrl = sourceUrl,
                            note = "已从 MediaFire 页面读取文件列表，下载时将自动获取直链",
                            entries = resolved.items
                        ))
                    )
                }
            }
        }
    }
}
