/*
 * Resolves a Gofile page into a folder listing by loading it in a nearly invisible WebView
 * attached to the activity window and running a script that reads file and folder rows from it.
 * scrape suspends the caller, builds the page, posts a 20-second timeout and hands the page client
 * shared state: a done flag, a WebView holder, the continuation and runner tasks. completeScrape
 * ends the wait by setting the flag, tearing the page down and resuming once, and runScrapeScript
 * does nothing after that.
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
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Keeps only the context, a fallback error message and the page URL; each scrape call creates its
 * own WebView, flag and holder, so calls share no state.
 */
class GofileScraper(
    private val context: Context,
    private val errorMessage: String,
    private val url: String,
) {
    /**
     * The suspend block runs at once on the calling thread and creates and attaches views, so
     * scrape has to be called from the main thread; scope is where cancellation teardown is
     * launched.
     */
    suspend fun scrape(scope: CoroutineScope): ResolvedDownloadFolder {
        return suspendCancellableCoroutine { continuation ->
            val parent = context.findActivity()?.window?.decorView as? ViewGroup
            if (parent == null) {
                continuation.resumeWithException(
                    IllegalStateException(errorMessage.ifBlank { "无法解析 Gofile 页面" })
                )
                return@suspendCancellableCoroutine
            }

            // Timeout and runners are posted to the main looper, the thread that WebView calls
            // must use.
            val handler = Handler(Looper.getMainLooper())
            // Once true, runScrapeScript and completeScrape return early, so the continuation is
            // resumed at most once through them.
            val done = Ref.BooleanRef()
            // Lets tasks built before the WebView reach it later; its element stays empty until it
            // is set below.
            val webViewHolder = Ref.ObjectRef<WebView>()
            val timeout = TimeoutTask(continuation as CancellableContinuation<Any?>, scope, parent, errorMessage, done, webViewHolder)
            // Five runners share the same state and differ only in their last number; all go to
            // the page client and all are removed from the handler on cancellation.
            val scrapeDomReadyRunner = ViewUpdateTask(done, webViewHolder, url, errorMessage, continuation, scope, parent, 1)
            val scrapeUrlChangedRunner = ViewUpdateTask(done, webViewHolder, url, errorMessage, continuation, scope, parent, 3)
            val observeUrlRunner = ViewUpdateTask(done, webViewHolder, url, errorMessage, continuation, scope, parent, 4)
            val loadPrimaryUrlRunner = ViewUpdateTask(done, webViewHolder, url, errorMessage, continuation, scope, parent, 2)
            val completeScrapeRunner = ViewUpdateTask(done, webViewHolder, url, errorMessage, continuation, scope, parent, 0)

            // Nearly transparent off-screen page so the site runs its scripts as in a visible browser.
            val webView = WebView(context).apply {
                visibility = View.VISIBLE
                alpha = 0.01f
                isClickable = false
                isFocusable = false
                importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                // Script and DOM storage stay on because the listing is read by running
                // JavaScript, part of which reads the page's window.appdata.
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                // Both off, so the page lays out at the WebView's own pixel width rather than a
                // zoomed-out wide viewport.
                settings.loadWithOverviewMode = false
                settings.useWideViewPort = false
                settings.userAgentString =
                    "Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0 Mobile Safari/537.36 SampleGame/0.0.9"
                // CookieManager is process-wide, so accepting cookies here applies to every
                // WebView in the app; third-party cookies are enabled for this WebView only.
                CookieManager.getInstance().setAcceptCookie(true)
                CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
                webViewClient =
                    GofileWebViewClient(
                        handler,
                        scrapeDomReadyRunner,
                        scrapeUrlChangedRunner,
                        observeUrlRunner,
                        loadPrimaryUrlRunner,
                        completeScrapeRunner,
                        done,
                        continuation,
                        scope,
                        parent,
                        webViewHolder,
                    )
            }
            webViewHolder.element = webView

            // Runs only on cancellation, not on a normal resume: pending tasks are removed so none
            // touches a dead page, and teardown is launched on scope because the handler may run
            // on whichever thread cancels.
            continuation.invokeOnCancellation {
                handler.removeCallbacks(timeout)
                handler.removeCallbacks(scrapeDomReadyRunner)
                handler.removeCallbacks(scrapeUrlChangedRunner)
                handler.removeCallbacks(observeUrlRunner)
                handler.removeCallbacks(loadPrimaryUrlRunner)
                handler.removeCallbacks(completeScrapeRunner)
                scope.launch { destroyWebView(parent, webViewHolder) }
            }

            // Size is clamped to 360–720 by 640–1280 pixels: a 1080 by 2340 screen gives 720 by
            // 1280, and a 320 by 480 screen gives 360 by 640.
            val metrics = context.resources.displayMetrics
            val width = metrics.widthPixels.coerceIn(360, 720)
            val height = metrics.heightPixels.coerceIn(640, 1280)
            // Attached to the window before loading, so the page lays out and runs as if it were
            // shown.
            parent.addView(webViewHolder.element, ViewGroup.LayoutParams(width, height))

            // The timeout is posted before loading starts, so it counts from before the first
            // request.
            handler.postDelayed(timeout, 20_000L)
            webViewHolder.element.loadUrl(url)
        }
    }

    companion object {
        // Collects file and folder rows from the loaded page and returns them as a JSON array.
        @JvmStatic
        fun runScrapeScript(
            continuation: CancellableContinuation<ResolvedDownloadFolder>,
            scope: CoroutineScope,
            parent: ViewGroup,
            fallback: String,
            pageUrl: String,
            done: Ref.BooleanRef,
            webViewHolder: Ref.ObjectRef<WebView>,
        ) {
            // Returns once the scrape has finished, so a late trigger does not evaluate on a
            // destroyed WebView.
            if (done.element) return

            // The script tries three sources in order and returns at the first that yields rows.
            // First come file rows with a download button: the anchor click method is swapped for
            // one that only records the href, the button is clicked, and the original is restored
            // in finally. Next come the children of window.appdata.fileManager.mainContent.data,
            // as an array or a keyed object. Errors in these two are swallowed. Last come links
            // with a known file extension, then any small element that names a file or is marked
            // as a folder. For example, the lines report.pdf, 2.4 MB and Download give the name
            // report.pdf and the size 2.4 MB.
            val script =
                """
                (function(){
                  var rows = [];
                  var seen = {};
                  var fileRe = /\.(apk|apks|zip|rar|7z|exe|msi|dmg|pkg|ipa|tar|gz|bz2|xz|iso|pdf|png|jpe?g|webp|gif|mp4|mkv|avi|mov|wmv|mp3|flac|wav|ogg|txt|json|torrent)(\s|$|\?)/i;
                  var sizeRe = /\b\d+(?:\.\d+)?\s?(?:B|KB|MB|GB|TB)\b/i;
                  function clean(value) {
                    return (value || '').replace(/\u00a0/g, ' ').replace(/[ \t]+/g, ' ').replace(/\n{2,}/g, '\n').trim();
                  }
                  function attr(el, name) {
                    return (el && el.getAttribute && el.getAttribute(name)) || '';
                  }
	                  function add(name, url, isFolder, size, id) {
	                    name = clean(name);
	                    if (!name || name.length > 180) return;
	                    if (/^(download|copy|share|size|date|name|home|premium|api|faq|contact)$/i.test(name)) return;
	                    var key = name + '|' + (url || '') + '|' + (id || '');
	                    if (seen[key]) return;
	                    seen[key] = true;
	                    rows.push({name:name, url:url || '', folder:!!isFolder, size:size || '', id:id || ''});
	                  }
	                  function addFromContent(item, key) {
	                    if (!item) return;
	                    var id = clean(item.id || item.contentId || key || '');
	                    var type = clean(item.type || item.kind || '').toLowerCase();
	                    var isFolder = type === 'folder' || type === 'directory';
	                    var name = clean(item.name || item.filename || item.originalName || item.displayName || id);
	                    var url = clean(item.directLink || item.link || item.downloadLink || item.downloadPage || item.url || '');
	                    var size = item.size || item.sizeBytes || item.length || '';
	                    add(name, url, isFolder, size ? String(size) : '', id);
	                  }
	                  try {
	                    document.querySelectorAll('.fm-row[data-id][data-type="file"]').forEach(function(row){
	                      var button = row.querySelector('[data-action="download"]');
	                      if (!button) return;
	                      var captured = '';
	                      var originalClick = HTMLAnchorElement.prototype.click;
	                      try {
	                        HTMLAnchorElement.prototype.click = function(){ captured = this.href || attr(this, 'href') || ''; };
	                        button.click();
	                      } finally {
	                        HTMLAnchorElement.prototype.click = originalClick;
	                      }
	                      var raw = clean(row.innerText || row.textContent || '');
	                      var lines = raw.split('\n').map(clean).filter(Boolean);
	                      var name = lines.find(function(line){ return fileRe.test(line); }) ||
	                        lines.find(function(line){ return !sizeRe.test(line) && !/^(download|copy|share|size|date|name)$/i.test(line); }) || '';
	                      var size = lines.find(function(line){ return sizeRe.test(line); }) || '';
	                      add(name, captured, false, size, attr(row, 'data-id'));
	                    });
	                    if (rows.length) return JSON.stringify(rows.slice(0, 120));
	                  } catch (e) {}
	                  try {
	                    var data = window.appdata && window.appdata.fileManager && window.appdata.fileManager.mainContent && window.appdata.fileManager.mainContent.data;
	                    var children = data && data.children;
	                    if (children) {
	                      if (Array.isArray(children)) {
	                        children.forEach(function(item){ addFromContent(item, item && item.id); });
	                      } else {
	                        Object.keys(children).forEach(function(key){ addFromContent(children[key], key); });
	                      }
	                      if (rows.length) return JSON.stringify(rows.slice(0, 120));
	                    }
	                  } catch (e) {}
	                  document.querySelectorAll('a[href]').forEach(function(a){
                    var text = clean(a.innerText || a.textContent || '');
                    var href = a.href || '';
                    if (fileRe.test(text) || fileRe.test(href)) add(text || href.split('/').pop(), href, false, '', attr(a,'data-id'));
                  });
                  document.querySelectorAll('[data-id],[data-content-id],[data-contentid],[data-type],li,tr,button,div').forEach(function(el){
                    var raw = clean(el.innerText || el.textContent || '');
                    if (!raw || raw.length > 600) return;
                    var lines = raw.split('\n').map(clean).filter(Boolean);
                    var fileName = lines.find(function(line){ return fileRe.test(line); }) || '';
                    var cls = ((el.className && el.className.toString()) || '').toLowerCase();
                    var dataType = (attr(el,'data-type') || '').toLowerCase();
                    var folder = !fileName && (/folder|directory/.test(cls + ' ' + dataType) || lines.indexOf('Folder') >= 0 || lines.indexOf('文件夹') >= 0);
                    var name = fileName;
                    if (!name && folder) {
                      name = lines.find(function(line){ return !sizeRe.test(line) && !/^(folder|文件夹|download|copy|share|size|date|name)$/i.test(line); }) || '';
                    }
                    if (!name) return;
                    var link = el.href || (el.querySelector && el.querySelector('a[href]') && el.querySelector('a[href]').href) || '';
                    var id = attr(el,'data-id') || attr(el,'data-content-id') || attr(el,'data-contentid') || '';
                    var size = lines.find(function(line){ return sizeRe.test(line); }) || '';
                    add(name, link, folder, size, id);
                  });
                  return JSON.stringify(rows.slice(0, 120));
                })()
                """.trimIndent()

            // The callback gets at most 120 rows of name, url, folder, size and id, with repeats
            // of the same name, url and id dropped and names over 180 characters or plain labels
            // skipped; evaluateJavascript passes the value JSON-encoded, so the array arrives as a
            // quoted string.
            webViewHolder.element.evaluateJavascript(
                script,
                WebResultCallback(continuation, scope, parent, fallback, pageUrl, done, webViewHolder),
            )
        }

        // Finishes the scrape once: removes the page and hands the result to the waiting coroutine.
        @JvmStatic
        fun completeScrape(
            done: Ref.BooleanRef,
            continuation: CancellableContinuation<ResolvedDownloadFolder>,
            parent: ViewGroup,
            webViewHolder: Ref.ObjectRef<WebView>,
            result: Result<ResolvedDownloadFolder>,
        ) {
            // Returns if already finished or if the continuation is no longer active, so a timeout
            // and a result that race resume it only once; a second resume would throw.
            if (done.element || !continuation.isActive) return
            // Set before teardown and resume, so any call made in the meantime returns early.
            done.element = true
            destroyWebView(parent, webViewHolder)
            result.onSuccess { continuation.resume(it) }
            result.onFailure { continuation.resumeWithException(it) }
        }

        @JvmStatic
        fun destroyWebView(parent: ViewGroup, webViewHolder: Ref.ObjectRef<WebView>) {
            // Each step has its own runCatching, so a failed removal still lets the WebView stop
            // and be destroyed.
            runCatching { parent.removeView(webViewHolder.element) }
            runCatching {
                webViewHolder.element.apply {
                    stopLoading()
                    // Replaced before destroy, so the page client no longer receives callbacks
                    // that hold the runners and continuation.
                    webViewClient = WebViewClient()
                    destroy()
                }
            }
        }
    }
}
