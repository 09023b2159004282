/*
 * Resolves a MediaFire page URL to a downloadable link by loading it in a nearly invisible WebView
 * attached to the current activity's window. Three sources feed the same filter: the page script
 * polled on a main-thread Handler, link navigations and download events. The first link that
 * passes resumes the suspended caller, and that resume also tears down the WebView and cancels
 * pending callbacks. If nothing passes, a 60-second timeout fails with the last status message
 * from the script. The remaining helpers do the same steps for callers that keep their state in
 * Ref objects, and delegate completion to PageScrapeTask.completeScrape.
 */
package app.download

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resumeWithException

object MediaFireResolver {
    /**
     * The block runs on the caller's thread, and creating a WebView and adding it to the view tree
     * need the main thread, so call this from a main-thread context. The result is the first
     * accepted link string; failures arrive as IllegalStateException.
     */
    suspend fun CoroutineScope.resolve(context: Context, url: String): String {
        return suspendCancellableCoroutine { cont ->
            val activity = context.findActivity()
            // The WebView needs a host window; a context with no activity, or a decor view that is
            // not a ViewGroup, fails immediately without creating a view.
            val root = activity?.window?.decorView as? ViewGroup
            if (root == null) {
                cont.resumeWithException(IllegalStateException("无法解析 MediaFire 页面"))
                return@suspendCancellableCoroutine
            }
            // Every poll and the timeout run on this main-looper handler, so destroyWebView can
            // cancel them all with one call.
            val handler = Handler(Looper.getMainLooper())
            // Guards against a second resume. Candidates can arrive from polls, navigations and
            // downloads in any order, and only the first accepted one counts.
            var finished = false
            var webViewRef: WebView? = null
            // Holds the message part of the latest MEDIAFIRE_ status reply, so a timeout reports
            // why the page gave no link instead of a generic text.
            var lastMessage = ""

            fun destroyWebView() {
                // Pending polls and the timeout are removed first, so none of them can run against
                // a destroyed view.
                handler.removeCallbacksAndMessages(null)
                // Removal and destruction are wrapped separately, so a failing removeView still
                // lets the view be stopped and destroyed.
                webViewRef?.let { view ->
                    runCatching { root.removeView(view) }
                    runCatching {
                        view.stopLoading()
                        // Swapping in a plain client means late navigation callbacks no longer
                        // reach dispatchCandidate after teardown.
                        view.webViewClient = WebViewClient()
                        view.destroy()
                    }
                }
            }

            fun finishOnce(result: Result<String>) {
                // cont.isActive is false once the coroutine is cancelled, so a link that arrives
                // after cancellation is dropped rather than resumed.
                if (finished || !cont.isActive) return
                finished = true
                // Teardown happens before resuming, so the caller continues with the WebView
                // already detached.
                destroyWebView()
                cont.resumeWith(result)
            }

            fun dispatchCandidate(candidateUrl: String) {
                val link = candidateUrl.resolveDownloadUrl()
                // Rejects blank links and the page URL itself. For example, a navigation back to
                // the same MediaFire page URL is ignored. Only MediaFire or direct-download URLs
                // are accepted.
                if (link.isNotBlank() && link != url && (link.isMediafireUrl() || link.isDirectDownloadUrl())) {
                    // Download and navigation callbacks may not come in on the main thread.
                    // Posting keeps finished and the WebView touched only from the main looper.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        finishOnce(Result.success(link))
                    } else {
                        handler.post { finishOnce(Result.success(link)) }
                    }
                }
            }

            fun extractDirectLink() {
                if (finished) return
                // A poll that fires before the view has been assigned, or after setup failed, does
                // nothing.
                val view = webViewRef ?: return
                runCatching {
                    view.evaluateJavascript(
                        directLinkScript,
                        { value ->
                            // Status replies look like "MEDIAFIRE_<state>:<message>"; anything else is a candidate link.
                            val text = value.orEmpty().removeSurrounding("\"")
                            // evaluateJavascript returns a JSON-encoded value, so the quotes were
                            // stripped above. For example, "MEDIAFIRE_WAIT:xyz" stores xyz as the
                            // last message.
                            if (text.startsWith("MEDIAFIRE_")) {
                                lastMessage = text.substringAfter(':')
                            } else {
                                dispatchCandidate(text)
                            }
                        }
                    )
                }.onFailure { error ->
                    lastMessage = error.message.orEmpty().ifBlank { "MediaFire 页面脚本执行失败" }
                    Log.w("LumoraDownload", "MediaFire direct extraction failed: ${error.message}", error)
                }
            }

            // Fires 60 seconds after setup unless a link arrived first, because finishOnce removes
            // it.
            val timeout = Runnable {
                finishOnce(Result.failure(IllegalStateException(lastMessage.ifBlank { "MediaFire 直链解析失败" })))
            }
            // Five identical polls scheduled at index*4000+1000 ms, that is 1, 5, 9, 13 and 17
            // seconds. After 17 s, only navigations, downloads and page-finish polls can still
            // produce a link before the timeout.
            val pollTasks = listOf(
                Runnable { extractDirectLink() },
                Runnable { extractDirectLink() },
                Runnable { extractDirectLink() },
                Runnable { extractDirectLink() },
                Runnable { extractDirectLink() },
            )

            // Any exception while building, attaching or loading the view goes to onFailure and
            // fails the call through finishOnce.
            runCatching {
                // Nearly invisible WebView attached to the window so the page's scripts actually run.
                val view = WebView(context).apply {
                    // The view stays VISIBLE at very low alpha rather than GONE, so it is laid out
                    // and rendered like a normal page.
                    visibility = View.VISIBLE
                    alpha = 0.01f
                    isClickable = false
                    isFocusable = false
                    importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    settings.databaseEnabled = true
                    // Lets the page script's button click open windows, which can start the
                    // download that the listener below picks up.
                    settings.javaScriptCanOpenWindowsAutomatically = true
                    settings.loadsImagesAutomatically = true
                    settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                    settings.loadWithOverviewMode = false
                    settings.useWideViewPort = false
                    settings.userAgentString =
                        "Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0 Mobile Safari/537.36 LumoraGame/0.0.9"
                    CookieManager.getInstance().setAcceptCookie(true)
                    CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
                    // A download started by the page, for example after the script clicks the
                    // download button, hands its URL to the same filter.
                    setDownloadListener { downloadUrl, _, _, _, _ -> dispatchCandidate(downloadUrl) }
                    webViewClient = object : WebViewClient() {
                        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                            dispatchCandidate(request.url.toString())
                            // Returning false lets the WebView continue the navigation; the URL is
                            // only inspected.
                            return false
                        }

                        override fun onPageFinished(view: WebView, pageUrl: String?) {
                            // Each finished page load adds one immediate poll on top of the
                            // scheduled ones, so redirects to a new page are checked without
                            // waiting for the next slot.
                            pollTasks.firstOrNull()?.let { handler.post(it) }
                        }
                    }
                }
                webViewRef = view
                // Cancellation can arrive on any thread, so teardown is moved to the main
                // thread.
                cont.invokeOnCancellation {
                    if (Looper.myLooper() == Looper.getMainLooper()) destroyWebView() else handler.post { destroyWebView() }
                }
                val metrics = context.resources.displayMetrics
                // The size is clamped to a phone-like range. For example, a 1080x2400 screen gives
                // a 720x1280 view, and a 320-pixel-wide screen gives 360.
                val width = metrics.widthPixels.coerceIn(360, 720)
                val height = metrics.heightPixels.coerceIn(640, 1280)
                root.addView(view, ViewGroup.LayoutParams(width, height))
                // The timeout and polls are scheduled before loadUrl, so they exist even if the
                // page never finishes loading.
                handler.postDelayed(timeout, 60_000)
                pollTasks.forEachIndexed { index, task ->
                    handler.postDelayed(task, index * 4_000L + 1_000L)
                }
                view.loadUrl(url)
            }.onFailure { error ->
                Log.w("LumoraDownload", "MediaFire direct WebView setup failed: ${error.message}", error)
                // A setup error with a blank message falls back to the generic resolution-failed
                // text.
                finishOnce(Result.failure(IllegalStateException(error.message.orEmpty().ifBlank { "MediaFire 直链解析失败" })))
            }
        }
    }

    // The page script of resolve's extractDirectLink: a direct link, or a MEDIAFIRE_<state>:<message> reply.
    private val directLinkScript =
                        """
                        (function(){
                          var title = document.title || '';
                          var html = document.documentElement ? (document.documentElement.innerHTML || '') : '';
                          var bodyText = document.body ? (document.body.innerText || document.body.textContent || '') : '';
                          var lowerPage = (title + ' ' + bodyText + ' ' + html.slice(0, 24000)).toLowerCase();
                          if (/cloudflare|attention required|cf-error-details|please enable cookies|just a moment|one more step|security check|mediafire\.com - error/.test(lowerPage)) {
                            return 'MEDIAFIRE_PROBLEM:MediaFire 安全验证页面';
                          }
                          function clean(url) {
                            return (url || '')
                              .replace(/\\\//g, '/')
                              .replace(/&amp;/g, '&')
                              .replace(/\\u0026/g, '&')
                              .replace(/\\u003d/g, '=')
                              .trim();
                          }
                          function pick(selector) {
                            var el = document.querySelector(selector);
                            return el ? clean(el.href || el.getAttribute('href') || '') : '';
                          }
                          var candidates = [
                            pick('#downloadButton'),
                            pick('a#downloadButton'),
                            pick('a[aria-label*="Download" i]'),
                            pick('a[href*="download"][href*="mediafire.com"]'),
                            pick('a[href*="download"][href*="mediafire"]'),
                            pick('a[href*="/download/"]')
                          ];
                          var links = Array.prototype.slice.call(document.querySelectorAll('a[href]')).map(function(a){ return clean(a.href || a.getAttribute('href') || ''); });
                          candidates = candidates.concat(links);
                          var rawLinks = html.match(/https?:\\?\/\\?\/[^"'\s<>]+/g) || [];
                          candidates = candidates.concat(rawLinks.map(clean));
                          for (var i = 0; i < candidates.length; i++) {
                            var url = candidates[i] || '';
                            if (/^https?:\/\/[^\/]*download[^\/]*mediafire\.com\//i.test(url)) return url;
                            if (/^https?:\/\/download\d*\.mediafire\.com\//i.test(url)) return url;
                          }
                          for (var j = 0; j < candidates.length; j++) {
                            var fallback = candidates[j] || '';
                            if (/\.(apk|apks|zip|rar|7z|exe|msi|dmg|pkg|ipa|tar|gz|bz2|xz|iso)(\?|$)/i.test(fallback)) return fallback;
                          }
                          var button = document.querySelector('#downloadButton, a#downloadButton, a[aria-label*="Download" i], a[href*="/download/"], a[href*="download"][href*="mediafire"]');
                          if (button) {
                            try { button.click(); } catch (e) {}
                            return 'MEDIAFIRE_WAIT:已尝试点击 MediaFire 下载按钮';
                          }
                          return 'MEDIAFIRE_WAIT:' + (title || 'MediaFire 页面未出现直链');
                        })()
                        """.trimIndent()

    /**
     * resolve's finishOnce for a page read that keeps its state in shared refs (PageWebClient's link mode,
     * the update page, MediaFire's rows): drops the pending callbacks and the WebView, resumes once.
     */
    @Suppress("UNCHECKED_CAST")
    fun completeExtraction(
        done: Ref.BooleanRef,
        cont: CancellableContinuation<*>,
        handler: Handler,
        webViewRef: Ref.ObjectRef<*>,
        container: ViewGroup,
        result: Result<Any?>,
    ) = PageScrapeTask.completeScrape(
        done, cont as CancellableContinuation<Any?>, handler, webViewRef as Ref.ObjectRef<WebView?>, container, result as Result<UpdateInfo>,
    )

    /** resolve's dispatchCandidate for such a read. */
    fun dispatchCandidate(
        url: String,
        handler: Handler,
        done: Ref.BooleanRef,
        cont: CancellableContinuation<*>,
        webViewRef: Ref.ObjectRef<*>,
        scope: CoroutineScope?,
        container: ViewGroup,
        candidateUrl: String,
    ) {
        // Same acceptance rule as resolve's dispatchCandidate. The page URL itself, blank links
        // and non-MediaFire, non-direct links are ignored.
        val link = candidateUrl.resolveDownloadUrl()
        if (link.isNotBlank() && link != url && (link.isMediafireUrl() || link.isDirectDownloadUrl())) {
            // Completion is wrapped once so it can run inline on the main thread or be posted
            // there from any other thread.
            val finish = Runnable { completeExtraction(done, cont, handler, webViewRef, container, Result.success(link)) }
            if (Looper.myLooper() == Looper.getMainLooper()) finish.run() else handler.post(finish)
        }
    }

    /** resolve's extractDirectLink for such a read: the script's reply goes to MediaFireResultCallback. */
    @Suppress("UNCHECKED_CAST")
    fun runPageScript(
        cont: CancellableContinuation<*>,
        scope: CoroutineScope,
        handler: Handler,
        container: ViewGroup,
        url: String,
        done: Ref.BooleanRef,
        webViewRef: Ref.ObjectRef<*>,
        messageRef: Ref.ObjectRef<*>,
    ) {
        // done is set once the read has completed, so later polls stop without touching the
        // WebView.
        if (done.element) return
        // Returns quietly if the ref is empty or holds anything other than a WebView, for example
        // after teardown.
        val view = webViewRef.element as? WebView ?: return
        // The cast is unchecked, so messageRef must hold a String.
        val message = messageRef as Ref.ObjectRef<String>
        // A failure to run the script is recorded as the status message rather than ending the
        // read; finishing is left to the callback and the caller's timeout.
        runCatching {
            view.evaluateJavascript(
                directLinkScript,
                MediaFireResultCallback(cont as CancellableContinuation<Unit>, scope, handler, container, url, done, message, webViewRef as Ref.ObjectRef<String?>),
            )
        }.onFailure { error -> message.element = error.message.orEmpty().ifBlank { "MediaFire 页面脚本执行失败" } }
    }
}
