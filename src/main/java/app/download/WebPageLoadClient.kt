/*
 * A WebViewClient with two behaviours chosen by constructor, keeping loosely typed fields that
 * each mode casts back. In mode 0, the first finished page load runs the given script with a no-op
 * appended. It hands the result to PageScriptCallback together with the continuation, handler,
 * scope, container and result ref. In mode 1, each finished load schedules four runnables on the
 * handler. A main-frame error ends the Drive scan with a failure through
 * DriveFileScraper.finishScan.
 */
package app.download

import android.os.Handler
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope

class WebPageLoadClient : WebViewClient {
    private var mode = 0
    private lateinit var handler: Handler
    private lateinit var pageLoading: Ref.BooleanRef
    private lateinit var callback: CancellableContinuation<*>
    private lateinit var container: ViewGroup
    private lateinit var resultRef: Ref.ObjectRef<*>
    /**
     * Mode 0 keeps the loaded flag, script and task name in these slots and the scope in
     * delayedTasks; mode 1 stores its four runnables in loadedFlag, script, taskName and
     * delayedTasks, in that order.
     */
    private lateinit var loadedFlag: Any
    private lateinit var script: Any
    private lateinit var taskName: Any
    private lateinit var delayedTasks: Any

    // mode 0: page load script runner
    constructor(
        pageLoading: Ref.BooleanRef,
        loadedFlag: Ref.BooleanRef,
        script: String,
        taskName: String,
        callback: CancellableContinuation<*>,
        handler: Handler,
        scope: CoroutineScope,
        container: ViewGroup,
        resultRef: Ref.ObjectRef<*>
    ) {
        this.mode = 0
        this.pageLoading = pageLoading
        this.loadedFlag = loadedFlag
        this.script = script
        this.taskName = taskName
        this.callback = callback
        this.handler = handler
        this.delayedTasks = scope
        this.container = container
        this.resultRef = resultRef
    }

    // mode 1: Google Drive scraper client; the four tasks are posted after the page finishes loading
    constructor(
        handler: Handler,
        firstTask: Any,
        secondTask: Any,
        thirdTask: Any,
        fourthTask: Any,
        pageLoading: Ref.BooleanRef,
        callback: CancellableContinuation<*>,
        scope: CoroutineScope,
        container: ViewGroup,
        resultRef: Ref.ObjectRef<*>
    ) {
        this.mode = 1
        this.handler = handler
        this.loadedFlag = firstTask
        this.script = secondTask
        this.taskName = thirdTask
        this.delayedTasks = fourthTask
        this.pageLoading = pageLoading
        this.callback = callback
        this.container = container
        this.resultRef = resultRef
    }

    override fun onPageFinished(webView: WebView, url: String?) {
        if (mode == 0) {
            // onPageFinished can fire for more than one load, so the script runs only while both
            // flags are false, and pageLoading is set before evaluation starts.
            if (pageLoading.element || (loadedFlag as Ref.BooleanRef).element) return
            pageLoading.element = true
            // Ending with void(0) makes the script's completion value undefined, so the callback
            // does not receive the value of the script's last expression.
            val wrappedScript = (script as String) + "\n;void(0);"
            webView.evaluateJavascript(
                wrappedScript,
                PageScriptCallback(
                    loadedFlag = loadedFlag as Ref.BooleanRef,
                    webView = webView,
                    script = taskName as String,
                    client = this,
                    cancellableContinuation = callback,
                    handler = handler,
                    scope = delayedTasks as CoroutineScope,
                    viewGroup = container,
                    objectRef = resultRef
                )
            )
        }
        else {
            // Delays count from this load's finish, so the four runnables run 1.5 s, 3.5 s, 6 s
            // and 9 s after it.
            handler.postDelayed(loadedFlag as Runnable, 1500L)
            handler.postDelayed(script as Runnable, 3500L)
            handler.postDelayed(taskName as Runnable, 6000L)
            handler.postDelayed(delayedTasks as Runnable, 9000L)
        }
    }

    override fun onReceivedError(webView: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        // Mode 0 keeps the default handling; mode 1 reacts only to main-frame failures, so failing
        // subresources do not end the scan.
        if (mode != 1) {
            super.onReceivedError(webView, request, error)
        } else if (request != null && request.isForMainFrame) {
            // Uses the WebView's error description, falling back to a fixed message when it is
            // missing or blank.
            val errorMessage = error?.description?.toString().orEmpty().ifBlank {
                "Google Drive 页面加载失败"
            }
            val failureResult = Result.failure<ResolvedDownloadFolder>(IllegalStateException(errorMessage))
            // finishScan gets the pageLoading ref as its finished flag, together with the
            // continuation, container and WebView ref.
            DriveFileScraper.finishScan(
                finished = pageLoading,
                continuation = callback as CancellableContinuation<ResolvedDownloadFolder>,
                root = container,
                webViewRef = resultRef as Ref.ObjectRef<WebView>,
                result = failureResult
            )
        }
    }
}
