/*
 * Runs GofileScraper.runScrapeScript as a Runnable, handing it the captured continuation,
 * coroutine scope, view container, name, message and the two Ref boxes. Every index branch makes
 * the same call with the same arguments in the same order, so index does not change what runs.
 */
package app.download

import android.view.ViewGroup
import android.webkit.WebView
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope

/**
 * Ref.BooleanRef and Ref.ObjectRef are mutable holders, so any change the scraper makes to the
 * flag or the WebView slot is seen by whoever created this task.
 */
class ViewUpdateTask(
        val pendingRef: Ref.BooleanRef,
        val countRef: Ref.ObjectRef<WebView>,
        val name: String,
        val message: String,
        val listener: CancellableContinuation<ResolvedDownloadFolder>,
        val dialog: CoroutineScope,
        val container: ViewGroup,
        val index: Int
) : Runnable {
    override fun run() {
        when (index) {
        0 -> GofileScraper.runScrapeScript(
            listener, dialog, container, name, message,
            pendingRef, countRef)
        1 -> GofileScraper.runScrapeScript(
            listener, dialog, container, name, message,
            pendingRef, countRef)
        2 -> GofileScraper.runScrapeScript(
            listener, dialog, container, name, message,
            pendingRef, countRef)
        3 -> GofileScraper.runScrapeScript(
            listener, dialog, container, name, message,
            pendingRef, countRef)
        else -> GofileScraper.runScrapeScript(
            listener, dialog, container, name, message,
            pendingRef, countRef)
        }
    }
}
