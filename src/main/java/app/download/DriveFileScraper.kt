/*
 * Lists downloadable files on a Google Drive page. It loads the URL in a nearly transparent
 * WebView attached to the activity's window and runs a scan script inside it. scan suspends until
 * some callback resumes the continuation. The timeout task, four step runnables, load client,
 * script callback and cancellation cleanup all share the same finished flag, WebView ref and
 * continuation. finishScan sets finished, so only the first result is delivered. The handler posts
 * on the main looper.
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
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The script keeps a row only when the name carries an installer or archive extension and is at
 * most 220 characters. Rows are deduplicated by id plus name and capped at 120. Links are scanned
 * first, then elements with a data-id or a file link in their HTML; any element whose HTML
 * contains a folder link is skipped.
 */
object DriveFileScraper {

    // Collects file entries (name, Drive file id, size) from the rendered page and returns them as a JSON array.
    private const val SCAN_SCRIPT = "\n(function(){\n  var rows = [];\n  var seen = {};\n  var fileRe = /\\.(apk|apks|zip|rar|7z|exe|msi|dmg|pkg|ipa|tar|gz|bz2|xz|iso)(\\s|$|\\?)/i;\n  var sizeRe = /\\b\\d+(?:\\.\\d+)?\\s?(?:B|KB|MB|GB|TB)\\b/i;\n  function clean(value) {\n    return (value || '').replace(/\\u00a0/g, ' ').replace(/[ \\t]+/g, ' ').replace(/\\n{2,}/g, '\\n').trim();\n  }\n  function attr(el, name) {\n    return (el && el.getAttribute && el.getAttribute(name)) || '';\n  }\n  function fileIdFromUrl(url) {\n    url = String(url || '');\n    var match = url.match(/\\/file\\/d\\/([^/?#]+)/i) || url.match(/[?&]id=([^&#]+)/i);\n    return match ? decodeURIComponent(match[1]) : '';\n  }\n  function isUiName(name) {\n    return /^(download|copy|share|size|date|name|my drive|google drive|details?|detail|\u8be6\u7ec6\u4fe1\u606f|\u4fe1\u606f|\u6253\u5f00\u65b9\u5f0f|\u66f4\u591a\u64cd\u4f5c|more actions)$/i.test(clean(name));\n  }\n  function usableName(name) {\n    name = clean(name).replace(/\\s+-\\s+Google Drive$/i, '');\n    var fileNameMatch = name.match(/(.+?\\.(?:apk|apks|zip|rar|7z|exe|msi|dmg|pkg|ipa|tar|gz|bz2|xz|iso))(?:\\s|,|\uff0c|$)/i);\n    if (fileNameMatch) name = clean(fileNameMatch[1]);\n    if (!name || isUiName(name)) return '';\n    return name;\n  }\n  function add(name, id, size) {\n    name = usableName(name);\n    id = clean(id);\n    if (!id || !name || name.length > 220) return;\n    if (!fileRe.test(name)) return;\n    var key = id + '|' + name;\n    if (seen[key]) return;\n    seen[key] = true;\n    rows.push({name:name, id:id, size:size || ''});\n  }\n  function bestName(el) {\n    var attrs = [\n      attr(el, 'data-tooltip'),\n      attr(el, 'aria-label'),\n      attr(el, 'title'),\n      attr(el, 'data-name'),\n      attr(el, 'aria-description')\n    ].map(usableName).filter(Boolean);\n    var text = clean(el && (el.innerText || el.textContent) || '');\n    var lines = text.split('\\n').map(clean).filter(Boolean);\n    var fullAttr = attrs.find(function(name){ return fileRe.test(name) && name.indexOf('...') < 0; }) || '';\n    var fileLine = lines.map(usableName).find(function(line){ return fileRe.test(line) && line.indexOf('...') < 0; }) || '';\n    var ellipsizedLine = lines.map(usableName).find(function(line){ return fileRe.test(line); }) || '';\n    var anyAttr = attrs.find(function(name){ return fileRe.test(name); }) || '';\n    return fullAttr || fileLine || anyAttr || ellipsizedLine || '';\n  }\n  document.querySelectorAll('a[href]').forEach(function(a){\n    var id = fileIdFromUrl(a.href);\n    if (!id) return;\n    add(bestName(a) || a.href, id, '');\n  });\n  document.querySelectorAll('[data-id],[aria-label],[role=\"row\"],[role=\"gridcell\"],div').forEach(function(el){\n    var html = String(el && el.innerHTML || '');\n    var id = clean(attr(el, 'data-id')) || fileIdFromUrl(html);\n    if (!id) return;\n    if (/\\/drive\\/folders\\//i.test(html)) return;\n    var text = clean(el.innerText || el.textContent || '');\n    var lines = text.split('\\n').map(clean).filter(Boolean);\n    var size = lines.find(function(line){ return sizeRe.test(line); }) || '';\n    add(bestName(el), id, size);\n  });\n  return JSON.stringify(rows.slice(0, 120));\n})()\n"

    fun evaluateScanScript(
        continuation: CancellableContinuation<ResolvedDownloadFolder>,
        scope: CoroutineScope,
        root: ViewGroup,
        url: String,
        finished: Ref.BooleanRef,
        webViewRef: Ref.ObjectRef<WebView>,
    ) {
        // The scan is skipped once finished is set, so a late page event cannot start a scan after
        // a result was delivered. WebResultCallback2 receives the script's return value along with
        // the shared state.
        if (!finished.element) {
            webViewRef.element.evaluateJavascript(
                SCAN_SCRIPT,
                WebResultCallback2(continuation, scope, root, url, finished, webViewRef),
            )
        }
    }

    fun finishScan(
        finished: Ref.BooleanRef,
        continuation: CancellableContinuation<ResolvedDownloadFolder>,
        root: ViewGroup,
        webViewRef: Ref.ObjectRef<WebView>,
        result: Result<ResolvedDownloadFolder>,
    ) {
        // Delivers a result at most once. It acts only while nothing has finished and the
        // continuation is still active. It sets finished before tearing down, so re-entrant calls
        // return early. Then it resumes with either the value or the exception.
        if (!finished.element && continuation.isActive) {
            finished.element = true
            destroyWebView(root, webViewRef)
            result.onSuccess { continuation.resume(it) }
            result.exceptionOrNull()?.let { continuation.resumeWithException(it) }
        }
    }

    fun destroyWebView(root: ViewGroup, webViewRef: Ref.ObjectRef<WebView>) {
        // Each teardown part is wrapped in runCatching, so an already removed view or an already
        // destroyed WebView does not make cleanup throw. The client is swapped for a plain
        // WebViewClient before destroy, which detaches the load client that holds the scan state.
        runCatching { root.removeView(webViewRef.element) }
        runCatching {
            webViewRef.element.stopLoading()
            webViewRef.element.webViewClient = WebViewClient()
            webViewRef.element.destroy()
        }
    }

    suspend fun CoroutineScope.scan(
        context: Context,
        url: String,
    ): ResolvedDownloadFolder = suspendCancellableCoroutine { continuation ->
        val scope = this@scan
        val activity = context.findActivity()
        val root = activity?.window?.decorView as? ViewGroup
        // Without an activity window there is nowhere to attach the WebView, so the scan fails
        // immediately.
        if (root == null) {
            continuation.resumeWithException(IllegalStateException("无法解析 Google Drive 页面"))
            return@suspendCancellableCoroutine
        }
        val handler = Handler(Looper.getMainLooper())
        val finished = Ref.BooleanRef()
        val webViewRef = Ref.ObjectRef<WebView>()

        // The same ViewUpdateRunnable type is built four times with different trailing ints and
        // handed to the load client in this order. The client therefore decides when each one
        // runs.
        val timeout = DriveTimeoutTask(finished, continuation, scope, root, webViewRef, 1)
        val firstStep = ViewUpdateRunnable(finished, webViewRef, url, continuation, scope, root, 0)
        val secondStep = ViewUpdateRunnable(finished, webViewRef, url, continuation, scope, root, 2)
        val thirdStep = ViewUpdateRunnable(finished, webViewRef, url, continuation, scope, root, 3)
        val fourthStep = ViewUpdateRunnable(finished, webViewRef, url, continuation, scope, root, 1)

        // Nearly transparent WebView attached to the window so that the page actually renders.
        val webView = WebView(context).apply {
            visibility = View.VISIBLE
            alpha = 0.01f
            // Clicks, focus and accessibility are turned off so the hidden page takes no input and
            // is not announced.
            isClickable = false
            isFocusable = false
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            // JavaScript must be on because the scan itself is evaluated as JavaScript in this
            // WebView.
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.loadWithOverviewMode = false
            settings.useWideViewPort = false
            settings.userAgentString = "Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0 Mobile Safari/537.36 SampleClient/0.0.9"
            CookieManager.getInstance().setAcceptCookie(true)
            // Cookie acceptance is set globally, while third-party cookies are allowed for this
            // WebView only.
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
            webViewClient = WebPageLoadClient(
                handler, firstStep, secondStep, thirdStep, fourthStep,
                finished, continuation, scope, root, webViewRef,
            )
        }
        // The WebView is stored in the shared ref before loading starts, so every callback and the
        // cleanup see the same instance.
        webViewRef.element = webView
        // The cleanup receives the handler and every task built above, along with the WebView ref.
        continuation.invokeOnCancellation(
            DriveScanCleanup(handler, timeout, firstStep, secondStep, thirdStep, fourthStep, scope, root, webViewRef),
        )
        // The view size is clamped to 360–720 by 640–1280 pixels. For example, a 1080×2400 screen
        // gives 720×1280, and a 320×480 screen gives 360×640.
        val width = context.resources.displayMetrics.widthPixels.coerceIn(360, 720)
        val height = context.resources.displayMetrics.heightPixels.coerceIn(640, 1280)
        root.addView(webViewRef.element, ViewGroup.LayoutParams(width, height))
        // The timeout is posted before loading starts, so it fires 20 seconds later unless
        // finished is set first or the task is removed.
        handler.postDelayed(timeout, 20_000)
        webViewRef.element.loadUrl(url)
    }
}
