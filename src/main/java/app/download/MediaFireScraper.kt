/*
 * Loads a MediaFire page in a nearly invisible WebView attached to the current activity and
 * repeatedly runs an in-page script that extracts file rows. The first scan that yields files
 * becomes a ResolvedDownloadFolder once its links are prefetched. scrape suspends until one of
 * four things happens: a scan succeeds, the script reports a problem, setup throws, or a 35-second
 * timeout fires. The local helpers share settled, webView and lastError, and complete() is the
 * single exit that tears the view down. The companion holds the script and a helper that runs it
 * against a WebView held in Ref objects, passing the reply to MediaFireCallback.
 */
package app.download

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONArray
import org.json.JSONObject
import kotlin.coroutines.resumeWithException

/**
 * errorMessage is used only when no decor view can be found. pageUrl is both the page loaded and
 * the source URL stamped on every parsed entry and on the resulting folder.
 */
internal class MediaFireScraper(private val context: Context, private val errorMessage: String, private val pageUrl: String) {

    /**
     * The continuation is resumed only through complete(). The scope argument is used only to
     * launch link prefetching after a scan finds files.
     */
    suspend fun scrape(scope: CoroutineScope): ResolvedDownloadFolder = suspendCancellableCoroutine { cont ->
        val activity = AppConstants.findActivity(context)
        val decor = activity?.window?.decorView as? ViewGroup
        // Without an activity window there is nowhere to attach the WebView, so this fails at once
        // with errorMessage, or a built-in message when errorMessage is blank.
        if (decor == null) {
            cont.resumeWithException(IllegalStateException(errorMessage.ifBlank { "无法解析 MediaFire 页面" }))
            return@suspendCancellableCoroutine
        }

        val handler = Handler(Looper.getMainLooper())
        var webView: WebView? = null
        // settled guards against a second completion, because scans, the timeout, errors and
        // cancellation can all race to finish the call.
        var settled = false
        // Holds the most recent load or script error; the timeout appends it to its message.
        var lastError = ""

        // Clears every pending post on this local handler, including queued scans and the timeout.
        // It then detaches and destroys the view; replacing the custom client first stops its
        // callbacks from scheduling more scans. Each step swallows errors because the view may
        // already be detached or destroyed.
        fun destroyWebView() {
            handler.removeCallbacksAndMessages(null)
            val current = webView
            if (current != null) {
                try { decor.removeView(current) } catch (_: Throwable) {}
                try {
                    current.stopLoading()
                    current.webViewClient = WebViewClient()
                    current.destroy()
                } catch (_: Throwable) {}
            }
        }

        fun complete(result: Result<ResolvedDownloadFolder>) {
            // The first result wins; any later call, from another scan, the timeout or an error
            // callback, returns here without effect.
            if (settled || !cont.isActive) return
            settled = true
            destroyWebView()
            cont.resumeWith(result)
        }

        fun scan(scope: CoroutineScope) {
            // Scans still queued after completion stop here.
            if (settled) return
            val view = webView ?: return
            try {
                view.evaluateJavascript(expr) { value ->
                    try {
                        // evaluateJavascript hands back the script's string as a JSON-encoded
                        // literal, so it is unwrapped first; the raw value is used if
                        // jsonStringValue returns null.
                        val json = JSONObject(AppConstants.jsonStringValue(value) ?: value)
                        val problem = json.optString("problem")
                        // A non-blank problem, such as the script detecting a security-check or
                        // error page, fails the call immediately without waiting for further
                        // scans.
                        if (problem.isNotBlank()) {
                            complete(Result.failure(IllegalStateException(problem)))
                            return@evaluateJavascript
                        }
                        // A reply without rows is treated as an empty list, which produces no
                        // files.
                        val rows = json.optJSONArray("rows") ?: JSONArray()
                        val files = buildList {
                            for (i in 0 until rows.length()) {
                                val row = rows.optJSONObject(i) ?: continue
                                val name = row.optString("name")
                                val id = row.optString("id")
                                // The script's name-property and quick-key scans always send an
                                // empty url, so those rows get one built from id and name.
                                val url = row.optString("url").ifBlank { buildMediaFireUrl(id, name) }
                                // The entry key is name, url and id joined by joinWithPipe. Every
                                // row is typed as a File, and its size text (for example "12.5
                                // MB") goes through parseSize.
                                add(ParsedDownloadEntry(joinWithPipe(name, url, id), id, name, url, ItemType.File, parseSize(row.optString("size")), name.detectFileType(url), pageUrl))
                            }
                        }
                        val group = ResolvedDownloadFolder(json.optString("title").ifBlank { "MediaFire 文件夹" }, pageUrl, "已从 MediaFire 页面读取文件列表，下载时将自动获取直链", files)
                        // An empty result does not complete the call, so a page still rendering
                        // gets further scans; if none finds files, the timeout decides the
                        // outcome.
                        if (AppConstants.downloadGroupHasFiles(group)) {
                            // Each successful scan launches its own prefetch. If several succeed
                            // before one finishes, only the first complete() call resumes the
                            // continuation.
                            scope.launch {
                                preFetchDownloadGroupLinks(group)
                                complete(Result.success(group))
                            }
                        }
                    } catch (e: Throwable) {
                        // Parse failures are only logged and leave lastError unchanged, so the
                        // next scheduled scan simply tries again.
                        Log.w("AcmeDownload", "MediaFire page extraction failed: ${e.message}", e)
                    }
                }
            } catch (e: Throwable) {
                // This records only errors thrown by evaluateJavascript itself, not errors raised
                // inside its callback.
                lastError = e.message?.takeIf { it.isNotBlank() } ?: "MediaFire 页面脚本执行失败"
                Log.w("AcmeDownload", "MediaFire page extraction failed: ${e.message}", e)
            }
        }

        // Repeated page scans; the WebViewClient schedules them once the page has loaded.
        val scanRunnables = listOf(
            Runnable { scan(scope) },
            Runnable { scan(scope) },
            Runnable { scan(scope) },
            Runnable { scan(scope) },
            Runnable { scan(scope) },
            Runnable { scan(scope) }
        )
        // The timeout message gets lastError appended after a full-width colon when one was
        // recorded; otherwise it is used bare.
        val failRunnable = Runnable {
            val suffix = if (lastError.isNotBlank()) "：$lastError" else ""
            complete(Result.failure(IllegalStateException("MediaFire 页面解析超时$suffix")))
        }

        try {
            val view = WebView(context)
            view.visibility = View.VISIBLE
            // The view stays VISIBLE at almost zero alpha, and is neither clickable nor focusable,
            // so it is laid out inside the activity while barely showing.
            view.alpha = 0.01f
            view.isClickable = false
            view.isFocusable = false
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO)
            // The extraction runs as page script, so JavaScript and DOM storage must be enabled.
            view.settings.javaScriptEnabled = true
            view.settings.domStorageEnabled = true
            view.settings.databaseEnabled = true
            view.settings.javaScriptCanOpenWindowsAutomatically = true
            view.settings.loadsImagesAutomatically = true
            view.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            view.settings.loadWithOverviewMode = false
            view.settings.useWideViewPort = false
            view.settings.userAgentString = "Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0 Mobile Safari/537.36 AcmeGame/0.0.9"
            // Cookies, including third-party ones for this view, are accepted so the page can keep
            // session state across its own requests.
            CookieManager.getInstance().setAcceptCookie(true)
            CookieManager.getInstance().setAcceptThirdPartyCookies(view, true)
            view.webViewClient = object : WebViewClient() {
                // These six delays pair by index with the six scanRunnables, so both must keep the
                // same length or the indexing will fail.
                private val scanDelaysMs = longArrayOf(12000, 16000, 20000, 23000, 26000, 29000)

                override fun onPageFinished(view: WebView?, url: String?) {
                    // Each page finish schedules a quick scan after 1.2 s, then six more between
                    // 12 s and 29 s. onPageFinished can fire more than once, and each firing
                    // queues another full set.
                    handler.postDelayed(Runnable { scan(scope) }, 1200)
                    scanDelaysMs.forEachIndexed { index, delay -> handler.postDelayed(scanRunnables[index], delay) }
                }

                override fun onReceivedHttpError(view: WebView?, request: android.webkit.WebResourceRequest?, errorResponse: android.webkit.WebResourceResponse?) {
                    // Only main-frame failures are recorded. For example, a 404 yields "MediaFire
                    // 返回 HTTP 404", while a missing or sub-400 status yields the generic
                    // load-failure text. A rescan 200 ms later lets an error page with
                    // recognizable text fail early.
                    if (request?.isForMainFrame == true) {
                        val status = errorResponse?.statusCode ?: 0
                        val message = if (status >= 400) "MediaFire 返回 HTTP $status" else "MediaFire 主页面加载失败"
                        lastError = message
                        handler.postDelayed(Runnable { scan(scope) }, 200)
                    }
                    super.onReceivedHttpError(view, request, errorResponse)
                }

                override fun onReceivedError(view: WebView?, request: android.webkit.WebResourceRequest?, error: WebResourceError?) {
                    // As with HTTP errors, only main-frame failures are recorded, and a rescan
                    // follows 200 ms later.
                    if (request?.isForMainFrame == true) {
                        lastError = "MediaFire 页面加载失败：${error?.description?.toString().orEmpty()}"
                        handler.postDelayed(Runnable { scan(scope) }, 200)
                    }
                }

                // The handler parameter here shadows the outer Handler; cancel() aborts the load
                // instead of proceeding. The failing URL is logged only when download logging is
                // enabled.
                override fun onReceivedSslError(view: WebView?, handler: android.webkit.SslErrorHandler?, error: android.net.http.SslError?) {
                    if (AppConstants.isDownloadLoggingEnabled(context)) {
                        Log.w("AcmeDownload", "MediaFire WebView SSL error: ${error?.url.orEmpty()}")
                    }
                    handler?.cancel()
                }
            }
            webView = view
            // Cancelling the coroutine tears the view down directly; complete() is not involved,
            // so settled stays false.
            cont.invokeOnCancellation { destroyWebView() }
            val metrics = context.resources.displayMetrics
            // Width is clamped to 360..720 and height to 640..1280. A 1080x2400 screen gives a
            // 720x1280 view, and a 320x480 screen gives 360x640.
            decor.addView(view, ViewGroup.LayoutParams(metrics.widthPixels.coerceIn(360, 720), metrics.heightPixels.coerceIn(640, 1280)))
            // The 35 s timeout is posted before loading starts. If the page finishes late, some of
            // its scans fall after the timeout and are removed by destroyWebView.
            handler.postDelayed(failRunnable, 35000)
            view.loadUrl(pageUrl)
        } catch (e: Throwable) {
            Log.w("AcmeDownload", "MediaFire WebView setup failed: ${e.message}", e)
            // Any exception during view creation or setup ends the call; the exception message is
            // used, or a built-in one when it is blank.
            complete(Result.failure(IllegalStateException(e.message?.takeIf { it.isNotBlank() } ?: "MediaFire 页面解析失败")))
        }
    }

    /**
     * The script collects rows from anchors whose href has a file, file_premium or download path,
     * and from elements carrying data-quickkey, data-id, data-filename or data-name, plus every
     * li, tr and div. It also regex-scans the page HTML and body text for links, name properties
     * and quick keys. A row is kept only if its name or url ends in one of the listed archive or
     * installer extensions, and rows are deduplicated on name|url|id. At most 150 rows are
     * returned, and problem is set when the page text matches the security-check or error
     * patterns.
     */
    companion object {
        // The page script: JSON {problem, title, rows}.
        val expr = "\n(function(){\n  var rows = [];\n  var seen = {};\n  var fileRe = /\\.(apk|apks|zip|rar|7z|exe|msi|dmg|pkg|ipa|tar|gz|bz2|xz|iso)(?:$|[\\s\"'<>?#&])/i;\n  var fileNameRe = /[A-Za-z0-9][^\"'<>\\\\\\n\\r]{0,180}\\.(?:apk|apks|zip|rar|7z|exe|msi|dmg|pkg|ipa|tar|gz|bz2|xz|iso)/ig;\n  var quickKeyRe = /(?:quickkey|quick_key|quickKey|qk|file_key|fileKey)[\"'\\s:=]+([a-z0-9]{8,})/ig;\n  var title = document.title || '';\n  var html = document.documentElement ? (document.documentElement.innerHTML || '') : '';\n  var bodyText = document.body ? (document.body.innerText || document.body.textContent || '') : '';\n  var lowerPage = (title + ' ' + bodyText + ' ' + html.slice(0, 24000)).toLowerCase();\n  var problem = '';\n  if (/cloudflare|attention required|cf-error-details|please enable cookies|just a moment|mediafire\\.com - error/.test(lowerPage)) {\n    problem = 'MediaFire \u5b89\u5168\u9a8c\u8bc1\u9875\u9762';\n  }\n  function clean(value){\n    value = (value || '').toString();\n    try {\n      var text = document.createElement('textarea');\n      text.innerHTML = value;\n      value = text.value;\n    } catch(e) {}\n    value = value.replace(/\\\\u002f/ig,'/').replace(/\\\\u002e/ig,'.').replace(/\\\\\\//g,'/');\n    try { value = decodeURIComponent(value); } catch(e) {}\n    return value.replace(/\\u00a0/g,' ').replace(/[ \\t]+/g,' ').replace(/^\\s+|\\s+$/g,'');\n  }\n  function add(name, url, id, size) {\n    name = clean(name);\n    url = clean(url);\n    id = clean(id);\n    if (!name || (!url && !id)) return;\n    if (!fileRe.test(name) && !fileRe.test(url)) return;\n    var key = name + '|' + url + '|' + id;\n    if (seen[key]) return;\n    seen[key] = true;\n    rows.push({name:name, url:url, id:id, size:size || ''});\n  }\n  function idFromUrl(url) {\n    var match = (url || '').match(/\\/(?:file|file_premium|download)\\/([a-z0-9]{8,})/i);\n    return match ? match[1] : '';\n  }\n  function nameFromUrl(url) {\n    var parts = (url || '').split('/').filter(Boolean);\n    for (var i = 0; i < parts.length; i++) {\n      if (/^(file|file_premium|download)$/i.test(parts[i]) && parts[i + 2]) {\n        return clean(parts[i + 2]);\n      }\n    }\n    return '';\n  }\n  function sizeFromText(text) {\n    var match = (text || '').match(/(\\d+(?:\\.\\d+)?)\\s*(?:B|KB|MB|GB|TB)/i);\n    return match ? match[0] : '';\n  }\n  function fileNameFromText(text) {\n    fileNameRe.lastIndex = 0;\n    var match = fileNameRe.exec(text || '');\n    return match ? clean(match[0]) : '';\n  }\n  function scanBlob(blob) {\n    blob = clean(blob);\n    var mediaLinkRe = /https?:\\/\\/[^\"'<>\\s]*mediafire\\.com\\/(?:file|file_premium|download)\\/([a-z0-9]{8,})(?:\\/([^\"'<>\\s?#]+))?[^\"'<>\\s]*/ig;\n    var linkMatch;\n    while ((linkMatch = mediaLinkRe.exec(blob)) !== null) {\n      var link = clean(linkMatch[0]);\n      var key = linkMatch[1] || idFromUrl(link);\n      var name = nameFromUrl(link) || clean(linkMatch[2] || '');\n      var around = blob.slice(Math.max(0, linkMatch.index - 800), Math.min(blob.length, linkMatch.index + 1200));\n      add(name || fileNameFromText(around), link, key, sizeFromText(around));\n    }\n    var namePropRe = /[\"'](?:filename|file_name|name|display_name)[\"']\\s*[:=]\\s*[\"']([^\"']+\\.(?:apk|apks|zip|rar|7z|exe|msi|dmg|pkg|ipa|tar|gz|bz2|xz|iso))[\"']/ig;\n    var nameMatch;\n    while ((nameMatch = namePropRe.exec(blob)) !== null) {\n      var fileName = clean(nameMatch[1]);\n      var near = blob.slice(Math.max(0, nameMatch.index - 1400), Math.min(blob.length, nameMatch.index + 1400));\n      quickKeyRe.lastIndex = 0;\n      var keyMatch = quickKeyRe.exec(near);\n      var linkNear = /\\/(?:file|file_premium|download)\\/([a-z0-9]{8,})/i.exec(near);\n      var key = (keyMatch && keyMatch[1]) || (linkNear && linkNear[1]) || '';\n      add(fileName, '', key, sizeFromText(near));\n    }\n    quickKeyRe.lastIndex = 0;\n    var quickMatch;\n    while ((quickMatch = quickKeyRe.exec(blob)) !== null) {\n      var key2 = quickMatch[1] || '';\n      var near2 = blob.slice(Math.max(0, quickMatch.index - 900), Math.min(blob.length, quickMatch.index + 1500));\n      add(fileNameFromText(near2), '', key2, sizeFromText(near2));\n    }\n  }\n  document.querySelectorAll('a[href]').forEach(function(a){\n    var href = a.href || '';\n    if (!/mediafire\\.com\\/(?:file|file_premium|download)\\//i.test(href)) return;\n    var text = clean(a.getAttribute('title') || a.innerText || a.textContent || '');\n    var id = idFromUrl(href);\n    add(text || nameFromUrl(href), href, id, '');\n  });\n  document.querySelectorAll('[data-quickkey],[data-id],[data-filename],[data-name],li,tr,div').forEach(function(el){\n    var id = clean(el.getAttribute('data-quickkey') || el.getAttribute('data-id') || '');\n    var name = clean(el.getAttribute('data-filename') || el.getAttribute('data-name') || '');\n    var raw = clean(el.innerText || el.textContent || '');\n    if (!name && raw) {\n      name = raw.split('\\n').map(clean).filter(function(line){ return fileRe.test(line); })[0] || '';\n    }\n    var href = (el.querySelector && el.querySelector('a[href]') && el.querySelector('a[href]').href) || '';\n    if (!id) id = idFromUrl(href);\n    add(name, href, id, sizeFromText(raw));\n  });\n  scanBlob(html);\n  scanBlob(bodyText);\n  return JSON.stringify({problem:problem, title:title, rows:rows.slice(0, 150)});\n})()\n"

        /** The rows read of PageWebClient's page mode: the script's reply goes to MediaFireCallback's rows mode. */
        @Suppress("UNCHECKED_CAST")
        fun runPageScript(
            cont: CancellableContinuation<*>,
            scope: CoroutineScope,
            handler: Handler,
            container: ViewGroup,
            url: String,
            done: Ref.BooleanRef,
            webViewRef: Ref.ObjectRef<*>,
            problemRef: Ref.ObjectRef<*>,
        ) {
            // Nothing runs once done is set, or when webViewRef does not currently hold a WebView.
            // The refs are cast unchecked to the element types MediaFireCallback expects.
            if (done.element) return
            val view = webViewRef.element as? WebView ?: return
            view.evaluateJavascript(
                expr,
                MediaFireCallback(cont, scope, handler, container, url, done, problemRef as Ref.ObjectRef<String>, webViewRef as Ref.ObjectRef<WebView>),
            )
        }
    }
}
