/*
 * Runs a Runnable for a Google Drive page scan, where kind chooses between a one-time cleanup and
 * a timeout report. Both kinds share the completed flag, the handler, the parent view and the web
 * view reference.
 */
package app.download

import android.os.Handler
import android.view.ViewGroup
import android.webkit.WebView
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope

class DriveTimeoutTask(
    val completed: Ref.BooleanRef,
    val mainHandler: Any?,
    scope: CoroutineScope,
    val parent: ViewGroup,
    val webViewRef: Ref.ObjectRef<WebView>,
    val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                // Runs only once: drop pending callbacks and release the web view
                val done = completed
                if (!done.element) {
                    done.element = true
                    (mainHandler as Handler).removeCallbacksAndMessages(null)
                    val ref = webViewRef
                    DriveFileScraper.destroyWebView(parent, ref)
                }
            }
            else -> {
                // Page parsing timed out
                val failure = Result.failure<ResolvedDownloadFolder>(IllegalStateException("Google Drive \u9875\u9762\u89e3\u6790\u8d85\u65f6"))
                // mainHandler is cast to CancellableContinuation here but to Handler in kind 0, so the field must
                // hold the type that the chosen kind expects.
                DriveFileScraper.finishScan(completed, mainHandler as CancellableContinuation<ResolvedDownloadFolder>, parent, webViewRef, failure)
            }
        }
    }
}
