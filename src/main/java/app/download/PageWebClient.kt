/*
 * WebViewClient that drives a MediaFire link extraction in one of two modes, fixed by which
 * constructor is used. Mode 0 feeds navigation targets, finished pages and subresource URLs to
 * MediaFireResolver.dispatchCandidate and runs MediaFireResolver's page script; mode 1 leaves
 * navigation and requests to the default WebViewClient and runs MediaFireScraper's page script. In
 * both modes a finished page schedules the given Runnables on the handler at staggered delays, and
 * a main-frame error ends the extraction through MediaFireResolver.completeExtraction. Apart from
 * reading finishedFlag, the Ref holders, continuation, handler and container are only passed
 * through to those helpers.
 */
package app.download

import android.os.Handler
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import app.download.MediaFireResolver.completeExtraction
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope

// WebView 页面回调：mode 0 交给 MediaFireResolver 处理，其余交给 MediaFireScraper。
internal class PageWebClient : WebViewClient {
    /**
     * Either 0 or 1, set by the constructor; every override branches on it.
     */
    private val mode: Int
    private val tasks: List<Runnable>
    private val finishedFlag: Ref.BooleanRef
    private val resultHolder: Ref.ObjectRef<*>
    /**
     * Continuation of the suspended caller; this class never resumes it itself, only passes it to
     * the helpers.
     */
    private val errorCallback: CancellableContinuation<*>
    private val handler: Handler
    private val scope: CoroutineScope
    private val container: ViewGroup
    private val loadedFlag: Ref.ObjectRef<*>
    private val url: String

    /**
     * Mode 1 constructor; both overloads take the same types in a different order, so a call
     * starting with the task list picks mode 1 and one starting with the url picks mode 0.
     */
    constructor(
        tasks: List<Runnable>,
        finishedFlag: Ref.BooleanRef,
        resultHolder: Ref.ObjectRef<*>,
        scope: CoroutineScope,
        url: String,
        loadedFlag: Ref.ObjectRef<*>,
        errorCallback: CancellableContinuation<*>,
        handler: Handler,
        container: ViewGroup
    ) : super() {
        mode = 1
        this.tasks = tasks
        this.finishedFlag = finishedFlag
        this.resultHolder = resultHolder
        this.scope = scope
        this.url = url
        this.loadedFlag = loadedFlag
        this.errorCallback = errorCallback
        this.handler = handler
        this.container = container
    }

    constructor(
        url: String,
        handler: Handler,
        finishedFlag: Ref.BooleanRef,
        errorCallback: CancellableContinuation<*>,
        resultHolder: Ref.ObjectRef<*>,
        scope: CoroutineScope,
        container: ViewGroup,
        tasks: List<Runnable>,
        loadedFlag: Ref.ObjectRef<*>
    ) : super() {
        mode = 0
        this.url = url
        this.handler = handler
        this.finishedFlag = finishedFlag
        this.errorCallback = errorCallback
        this.resultHolder = resultHolder
        this.scope = scope
        this.container = container
        this.tasks = tasks
        this.loadedFlag = loadedFlag
    }

    /**
     * Returns finishedFlag as it stands after dispatchCandidate: true makes WebView cancel this
     * navigation, false lets the page load.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean = when (mode) {
        0 -> {
            MediaFireResolver.dispatchCandidate(url, handler, finishedFlag, errorCallback, resultHolder, scope, container, request.url.toString())
            finishedFlag.element
        }
        else -> super.shouldOverrideUrlLoading(view, request)
    }

    /**
     * Same handling for the String overload, which older Android versions (before API 24) call
     * instead of the request one.
     */
    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView, targetUrl: String): Boolean = when (mode) {
        0 -> {
            MediaFireResolver.dispatchCandidate(url, handler, finishedFlag, errorCallback, resultHolder, scope, container, targetUrl)
            finishedFlag.element
        }
        else -> super.shouldOverrideUrlLoading(view, targetUrl)
    }

    /**
     * A null url is passed as an empty string. Task i waits 1000 + 3000·i ms in mode 0 (1000,
     * 4000, 7000) and 1500 + 3000·i ms in mode 1 (1500, 4500); each call posts the whole list
     * again, so a page that finishes twice queues the tasks twice.
     */
    override fun onPageFinished(view: WebView, u: String?) {
        if (mode == 0) {
            MediaFireResolver.dispatchCandidate(url, handler, finishedFlag, errorCallback, resultHolder, scope, container, u ?: "")
            MediaFireResolver.runPageScript(errorCallback, scope, handler, container, url, finishedFlag, resultHolder, loadedFlag)
            tasks.forEachIndexed { i, t -> handler.postDelayed(t, 1000L + i * 3000L) }
        } else {
            MediaFireScraper.runPageScript(errorCallback, scope, handler, container, url, finishedFlag, resultHolder, loadedFlag)
            tasks.forEachIndexed { i, t -> handler.postDelayed(t, 1500L + i * 3000L) }
        }
    }

    /**
     * Only main-frame failures end the extraction; failing subresources are ignored. Both branches
     * call MediaFireResolver.completeExtraction, the second through the import.
     */
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        if (request?.isForMainFrame == true) {
            // A missing or blank description falls back to a fixed message before
            // translateErrorMessage.
            val msg = error?.description?.toString().orEmpty().ifBlank { "MediaFire 页面加载失败" }
            val failure = Result.failure<Nothing>(IllegalStateException(AppConstants.translateErrorMessage(msg)))
            if (mode == 0) {
                MediaFireResolver.completeExtraction(finishedFlag, errorCallback, handler, resultHolder, container, failure)
            } else {
                completeExtraction(finishedFlag, errorCallback, handler, resultHolder, container, failure)
            }
        }
    }

    /**
     * WebView calls this on a background thread; mode 0 only observes the URL and returns null so
     * the request loads normally.
     */
    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? = when (mode) {
        0 -> {
            MediaFireResolver.dispatchCandidate(url, handler, finishedFlag, errorCallback, resultHolder, scope, container, request?.url?.toString() ?: "")
            null
        }
        else -> super.shouldInterceptRequest(view, request)
    }
}
