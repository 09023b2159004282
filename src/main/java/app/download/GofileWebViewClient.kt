/*
 * Watches the page load of a Gofile scrape WebView. After each finished page it schedules five
 * ViewUpdateTask checks on handler. A main-frame load error ends the scrape with a failure through
 * GofileScraper.completeScrape.
 */
package app.download

import android.os.Handler
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.download.ViewUpdateTask as PageCheck
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope

class GofileWebViewClient(
    val handler: Handler,
    val checkAt1s: PageCheck,
    val checkAt3s: PageCheck,
    val checkAt6s: PageCheck,
    val checkAt10s: PageCheck,
    val checkAt15s: PageCheck,
    val loaded: Ref.BooleanRef,
    val onError: CancellableContinuation<ResolvedDownloadFolder>,
    scope: CoroutineScope,
    val container: ViewGroup,
    val onFinish: Ref.ObjectRef<WebView>,
) : WebViewClient() {
    /**
     * Each call posts all five checks again at 1, 3, 6, 10 and 15 seconds, so a page that finishes
     * twice queues ten checks.
     */
    override fun onPageFinished(
        view: WebView,
        url: String?,
    ) {
        handler.postDelayed(
            checkAt1s,
            1000L,
        )
        handler.postDelayed(
            checkAt3s,
            3000L,
        )
        handler.postDelayed(
            checkAt6s,
            6000L,
        )
        handler.postDelayed(
            checkAt10s,
            10000L,
        )
        handler.postDelayed(
            checkAt15s,
            15000L,
        )
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?,
    ) {
        // Errors for sub-resources are ignored; only main-frame failures end the scrape.
        if (request != null && request.isForMainFrame()) {
            val description =
                    (error?.getDescription()?.toString() ?: "")
            // A null or blank description falls back to the fixed message, so the exception text
            // is never empty.
            val reason =
                    if (description.isBlank()) "Gofile \u9875\u9762\u52a0\u8f7d\u5931\u8d25" else description
            GofileScraper.completeScrape(
                loaded,
                onError,
                container,
                onFinish,
                Result.failure(
                    IllegalStateException(
                        reason,
                    ),
                ),
            )
        }
    }
}
