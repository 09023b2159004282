/*
 * Loads a page in a nearly invisible WebView attached to the current activity's window, reads its
 * URL, title, text and HTML with a script, and suspends until an UpdateInfo or an error resumes
 * it. Shared Ref holders for the done flag, the WebView and the payload go to the navigation
 * client, the script callback, the delayed task and the cancellation handler, so all of them see
 * the same state. completeScrape is the single exit: it resumes at most once and removes the
 * WebView first.
 */
package app.download

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.jvm.internal.Ref

class PageScrapeTask(
    private val context: Context,
    private val timeoutMs: Long,
) {
    /**
     * WebView creation and view-tree changes need the main thread, so this must be called there.
     */
    suspend operator fun CoroutineScope.invoke(): UpdateInfo = suspendCancellableCoroutine { cont ->
        val activity = context.findActivity()
        val root = activity?.window?.decorView as? ViewGroup
        // Without an activity decor view there is nowhere to attach the WebView, so the call fails
        // immediately.
        if (root == null) {
            cont.resumeWith(Result.failure(IllegalStateException("无法打开更新页面")))
            return@suspendCancellableCoroutine
        }
        val handler = Handler(Looper.getMainLooper())
        val done = Ref.BooleanRef()
        val webViewRef = Ref.ObjectRef<WebView?>()
        // The payload starts as an empty string, so readers never see an unset element.
        val payload = Ref.ObjectRef<String>().also { it.element = "" }
        val timeoutTask = ErrorTask(1, cont, this, handler, root, done, payload, webViewRef)
        // Any exception while building, attaching or loading the WebView ends the scrape through
        // completeScrape. A fallback message is used when the error has none.
        runCatching {
            // Nearly transparent WebView attached to the window so the page runs its scripts
            val webView = WebView(context).apply {
                visibility = View.VISIBLE
                alpha = 0.01f
                isClickable = false
                isFocusable = false
                importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                // Images are skipped because the script reads only text and markup.
                settings.loadsImagesAutomatically = false
                settings.loadWithOverviewMode = false
                settings.useWideViewPort = false
                settings.userAgentString =
                    "Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0 Mobile Safari/537.36 ExampleGame/0.0.9"
                CookieManager.getInstance().setAcceptCookie(true)
                CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
                webViewClient = PageNavigationClient(cont as CancellableContinuation<Unit>, this@invoke, handler, root, done, webViewRef, payload)
            }
            webViewRef.element = webView
            // Cancellation of the caller is routed to ErrorHandlerLambda with the shared handler
            // and WebView reference.
            cont.invokeOnCancellation(
                ErrorHandlerLambda(handler, webViewRef, this@invoke, root, 3),
            )
            val metrics = context.resources.displayMetrics
            root.addView(
                webView,
                ViewGroup.LayoutParams(
                    metrics.widthPixels.coerceIn(360, 720),
                    metrics.heightPixels.coerceIn(640, 1280),
                ),
            )
            // The delayed task is posted before loadUrl, so it is already pending even if the page
            // never finishes loading.
            handler.postDelayed(timeoutTask, timeoutMs)
            webView.loadUrl(AppConstants.updatePageOrigin() + "/?id=348")
        }.onFailure { error ->
            completeScrape(done, cont, handler, webViewRef, root, Result.failure(IllegalStateException(error.message.orEmpty().ifBlank { "更新页面解析失败" })))
        }
    }

    companion object {
        fun extractPageContent(
            cont: CancellableContinuation<*>,
            scope: CoroutineScope,
            handler: Handler,
            group: ViewGroup,
            done: Ref.BooleanRef,
            webViewRef: Ref.ObjectRef<*>,
            payload: Ref.ObjectRef<*>,
        ) {
            // Returns early once done is set or the WebView reference is empty, so a late event
            // cannot run script on a torn-down view.
            if (done.element) return
            val web = webViewRef.element as? WebView ?: return
            // The script returns one JSON string of location, title, body text and full HTML.
            // WebResultCallback receives it along with the same shared state.
            web.evaluateJavascript(
                """
(function(){
  return JSON.stringify({
    url: location.href,
    title: document.title || '',
    text: document.body ? (document.body.innerText || document.body.textContent || '') : '',
    html: document.documentElement ? (document.documentElement.outerHTML || '') : ''
  });
})();
                """.trimIndent(),
                WebResultCallback(cont, scope, handler, group, done, webViewRef, payload),
            )
        }

        fun completeScrape(
            done: Ref.BooleanRef,
            cont: CancellableContinuation<UpdateInfo>,
            handler: Handler,
            webViewRef: Ref.ObjectRef<WebView?>,
            group: ViewGroup,
            value: Result<UpdateInfo>,
        ) {
            // The first completion wins. Later calls, or calls after the continuation is no longer
            // active, return here without resuming again.
            if (done.element || !cont.isActive) return
            done.element = true
            destroyWebView(handler, group, webViewRef)
            cont.resumeWith(value)
        }

        fun destroyWebView(handler: Handler, root: ViewGroup, webViewRef: Ref.ObjectRef<WebView?>) {
            // A null token removes every pending callback on this handler, including the delayed
            // task.
            handler.removeCallbacksAndMessages(null)
            val web = webViewRef.element ?: return
            // Each step is wrapped separately, so a failed removal still lets the WebView stop and
            // be destroyed.
            runCatching { root.removeView(web) }
            runCatching {
                web.stopLoading()
                // Swapping in a plain client before destroy detaches the scraping client from any
                // further page events.
                web.webViewClient = WebViewClient()
                web.destroy()
            }
        }
    }
}
