package app.download

import android.os.Handler
import android.view.ViewGroup
import android.webkit.WebView
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope

/*
 * The ends and helpers the hidden-WebView page reads (update page, download page, MediaFire rows,
 * Gofile page) call by the names of their decompiled classes.
 */

/** The download-page read's end (its link, its page error or its timeout). */
fun resumeIfActive(
    done: Ref.BooleanRef,
    cont: CancellableContinuation<*>,
    handler: Handler,
    container: ViewGroup,
    webViewRef: Ref.ObjectRef<*>,
    result: Result<Any?>,
) = MediaFireResolver.completeExtraction(done, cont, handler, webViewRef, container, result)

@Suppress("UNCHECKED_CAST")
fun finishScrapeOnce(
    done: Ref.BooleanRef,
    cont: CancellableContinuation<Any?>,
    container: ViewGroup,
    webViewRef: Ref.ObjectRef<WebView>,
    result: Result<Any?>,
) = GofileScraper.completeScrape(done, cont, container, webViewRef, result as Result<ResolvedDownloadFolder>)

/** A link of a download page as its script lists it: the address and the text shown. */
data class DownloadLink(val url: String, val visibleText: String)

/** The rows the MediaFire page script read, with the page's problem text and title. */
data class MediaFireRenderedSnapshot(
    val problemText: String = "",
    val renderedTitle: String = "",
    val items: List<ParsedDownloadEntry> = emptyList(),
)

/**
 * Takes a link the download page offers, resolved against [baseUrl]: a direct download ends the read;
 * another web page is opened in the same WebView, a few hops at most; true when taken.
 */
fun resolveTargetTab(
    hops: Ref.IntRef,
    webViewRef: Ref.ObjectRef<*>,
    done: Ref.BooleanRef,
    cont: CancellableContinuation<*>,
    handler: Handler,
    container: ViewGroup,
    link: String,
    baseUrl: String,
): Boolean {
    if (done.element) return true
    val url = runCatching { java.net.URL(java.net.URL(baseUrl), link).toString() }.getOrDefault(link).resolveDownloadUrl()
    if (url.isDirectDownloadUrl()) {
        resumeIfActive(done, cont, handler, container, webViewRef, Result.success(url))
        return true
    }
    val view = webViewRef.element as? WebView
    if (view == null || hops.element >= 3 || !url.startsWith("http")) return false
    hops.element += 1
    view.loadUrl(url)
    return true
}

/** A page's links, likeliest download first: a file name, then a download label; other pages last. */
fun rankDownloadLinks(links: List<DownloadLink>): List<DownloadLink> = links
    .filter { it.url.startsWith("http") }
    .sortedByDescending { link ->
        val fileScore = if (link.url.substringBefore('?').isArchiveFileName()) 2 else 0
        val labelScore = if ("download" in (link.url + " " + link.visibleText).lowercase() || "下载" in link.visibleText) 1 else 0
        fileScore + labelScore
    }

/** A page title or name without the page's script and style blocks. */
fun stripScriptAndStyle(text: String): String = text.replace(Regex("(?is)<(script|style)\\b[^>]*>.*?</\\1\\s*>"), "")

/** A Gofile file server's download link (`https://store1.gofile.io/download/…`), not its page. */
fun String.isGofileDownloadLink(): Boolean =
    AppConstants.isGofileUrl(this) && android.net.Uri.parse(this).pathSegments.firstOrNull() == "download"

/** The update page read's timeout: fails with the page's last error, else with the timeout text. */
class ErrorTask(
    private val kind: Int,
    private val cont: CancellableContinuation<UpdateInfo>,
    private val scope: CoroutineScope,
    private val handler: Handler,
    private val root: ViewGroup,
    private val done: Ref.BooleanRef,
    private val payload: Ref.ObjectRef<String>,
    private val webViewRef: Ref.ObjectRef<WebView?>,
) : Runnable {
    override fun run() = PageScrapeTask.completeScrape(
        done, cont, handler, webViewRef, root, Result.failure(IllegalStateException(payload.element.ifBlank { "更新页面解析超时" })),
    )
}
