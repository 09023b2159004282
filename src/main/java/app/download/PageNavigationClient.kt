/*
 * Drives a WebView through page loads in one of two modes chosen by the constructor. In mode 0 it
 * resolves a download link: link clicks go to resolveTargetTab, and a finished page is checked
 * with isDirectDownloadUrl. A direct link resumes navigator with success; for any other page,
 * JavaScript collects the anchors and passes them to MediaFireCallback. In mode 1 it scrapes an
 * update page when loading finishes and schedules DeferredUiTask runs after 1.5, 4 and 8 seconds.
 * A main-frame load error either resumes navigator with a failure (mode 0) or writes a message
 * into extras (mode 1).
 */
package app.download

import android.os.Handler
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.download.AppConstants.isDirectDownloadUrl
import app.download.AppConstants.resolveDownloadUrl
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope

/**
 * Follows page loads in a WebView: mode 0 resolves the link of a download page,
 * mode 1 scrapes an update page.
 */
class PageNavigationClient : WebViewClient {
    /**
     * The mode also fixes the runtime types of extras and fallbackUrl: mode 0 holds a Ref.IntRef
     * and a String, mode 1 an ObjectRef and a CoroutineScope.
     */
    val mode: Int
    val extras: Any?
    val errorState: Ref.ObjectRef<*>
    val loadingState: Ref.BooleanRef
    val navigator: CancellableContinuation<Unit>
    val handler: Handler
    val container: ViewGroup
    /**
     * Typed Any? because mode 1 stores its CoroutineScope here instead of a URL; onPageFinished
     * casts it back.
     */
    val fallbackUrl: Any?

    constructor(
        navigator: CancellableContinuation<Unit>,
        scope: CoroutineScope,
        handler: Handler,
        container: ViewGroup,
        loadingState: Ref.BooleanRef,
        errorState: Ref.ObjectRef<*>,
        extras: Ref.ObjectRef<*>
    ) {
        this.mode = 1
        this.handler = handler
        this.loadingState = loadingState
        this.errorState = errorState
        this.navigator = navigator
        this.container = container
        // Mode 1 has no fallback URL, so the scope is kept in this field and later cast to
        // CoroutineScope.
        this.fallbackUrl = scope
        this.extras = extras
    }

    constructor(
        fallbackUrl: String,
        extras: Ref.IntRef,
        errorState: Ref.ObjectRef<*>,
        loadingState: Ref.BooleanRef,
        navigator: CancellableContinuation<Unit>,
        handler: Handler,
        container: ViewGroup
    ) {
        this.mode = 0
        this.fallbackUrl = fallbackUrl
        this.extras = extras
        this.errorState = errorState
        this.loadingState = loadingState
        this.navigator = navigator
        this.handler = handler
        this.container = container
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        return when (mode) {
            0 -> {
                // This is the link being navigated to; the WebView's current URL below serves as
                // the base it is resolved against.
                val url = request.url.toString()
                var baseUrl = view.url
                if (baseUrl == null) baseUrl = ""
                // A null or blank current URL falls back to fallbackUrl, so resolveTargetTab always
                // receives a base URL to resolve the clicked link against.
                val resolved = if (baseUrl.isNotBlank()) baseUrl else fallbackUrl as String
                // The Boolean from resolveTargetTab is returned unchanged; under WebViewClient
                // rules, true stops the WebView from loading the URL itself.
                resolveTargetTab(extras as Ref.IntRef, errorState, loadingState, navigator, handler, container, url, resolved)
            }
            else -> super.shouldOverrideUrlLoading(view, request)
        }
    }

    /**
     * The String overload resolves the base URL the same way as the request overload, so both
     * entry points lead to resolveTargetTab.
     */
    override fun shouldOverrideUrlLoading(view: WebView, targetUrl: String): Boolean {
        return when (mode) {
            0 -> {
                var baseUrl = view.url
                if (baseUrl == null) baseUrl = ""
                val resolved = if (baseUrl.isNotBlank()) baseUrl else fallbackUrl as String
                resolveTargetTab(extras as Ref.IntRef, errorState, loadingState, navigator, handler, container, targetUrl, resolved)
            }
            else -> super.shouldOverrideUrlLoading(view, targetUrl)
        }
    }

    override fun onPageFinished(view: WebView, finishedUrl: String?) {
        when (mode) {
            0 -> {
                var u = finishedUrl
                if (u == null) u = ""
                // A null or blank finished URL is replaced by fallbackUrl, so the direct-link
                // check always receives a string.
                if (u.isBlank()) u = fallbackUrl as String
                // resolveDownloadUrl is applied once for the check and again to produce the
                // success value, so the caller gets the resolved form rather than the raw page
                // URL.
                if (isDirectDownloadUrl(resolveDownloadUrl(u))) {
                    resumeIfActive(loadingState, navigator, handler, container, errorState, Result.success(resolveDownloadUrl(u)))
                } else {
                    // Collect every link of the page as "href<TAB>text" lines
                    view.evaluateJavascript(
                        "(function(){\n  var rows = [];\n  document.querySelectorAll('a[href]').forEach(function(a){\n    rows.push(a.href + '\\t' + (a.innerText || a.textContent || ''));\n  });\n  return rows.join('\\n');\n})();",
                        MediaFireCallback(u, extras as Ref.IntRef, errorState, loadingState, navigator, handler, container)
                    )
                }
            }
            else -> {
                // In mode 1 the field named fallbackUrl holds the CoroutineScope set by the first
                // constructor.
                val scope = fallbackUrl as CoroutineScope
                // The first scrape runs as soon as the page reports finished; the posted tasks
                // below retry later with kinds 0, 1 and 2.
                PageScrapeTask.extractPageContent(
                    navigator,
                    scope,
                    handler,
                    container,
                    loadingState,
                    errorState,
                    extras as Ref.ObjectRef<*>
                )
                // Delays count from this callback, so each onPageFinished call on the same page
                // schedules another full set of three tasks.
                handler.postDelayed(
                    DeferredUiTask(
                        0,
                        navigator,
                        scope,
                        handler,
                        container,
                        loadingState,
                        errorState,
                        extras
                    ),
                    1500L
                )
                handler.postDelayed(
                    DeferredUiTask(
                        1,
                        navigator,
                        scope,
                        handler,
                        container,
                        loadingState,
                        errorState,
                        extras
                    ),
                    4000L
                )
                handler.postDelayed(
                    DeferredUiTask(
                        2,
                        navigator,
                        scope,
                        handler,
                        container,
                        loadingState,
                        errorState,
                        extras
                    ),
                    8000L
                )
            }
        }
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        when (mode) {
            0 -> {
                // Only main-frame failures count; errors for subresources such as images or
                // scripts are ignored.
                if (request != null && request.isForMainFrame) {
                    var msg = error?.description?.toString()
                    if (msg == null) msg = ""
                    if (msg.isBlank()) msg = "下载页面加载失败"
                    // The failure carries the WebView's error description, or a fixed fallback
                    // message when that description is null or blank.
                    resumeIfActive(loadingState, navigator, handler, container, errorState, Result.failure(IllegalStateException(msg)))
                }
            }
            else -> {
                // Mode 1 does not resume navigator here; it only stores the message in the extras
                // element, which the scrape tasks share.
                if (request != null && request.isForMainFrame) {
                    var msg = error?.description?.toString()
                    if (msg == null) msg = ""
                    if (msg.isBlank()) msg = "更新页面加载失败"
                    @Suppress("UNCHECKED_CAST")
                    (extras as Ref.ObjectRef<Any?>).element = msg
                }
            }
        }
    }
}
