/*
 * Tears down a background web-view job. When invoked, with or without a Throwable, it removes the
 * saving task and five view-update tasks from the shared Handler. It then passes the container and
 * the web-view reference to GofileScraper.destroyWebView.
 */
package app.download

import android.os.Handler
import android.view.ViewGroup
import android.webkit.WebView
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

class HandlerCleanup(
    private val handler: Handler,
    private val saveRunnable: TimeoutTask,
    private val pendingTask1: ViewUpdateTask,
    private val pendingTask2: ViewUpdateTask,
    private val pendingTask3: ViewUpdateTask,
    private val pendingTask4: ViewUpdateTask,
    private val pendingTask5: ViewUpdateTask,
    // accepted but not kept
    scope: CoroutineScope,
    private val container: ViewGroup,
    private val onDismiss: Ref.ObjectRef<WebView>
) : (Throwable?) -> Unit {
    override fun invoke(p1: Throwable?) {
        this.handler.removeCallbacks(this.saveRunnable)
        this.handler.removeCallbacks(this.pendingTask1)
        this.handler.removeCallbacks(this.pendingTask2)
        this.handler.removeCallbacks(this.pendingTask3)
        this.handler.removeCallbacks(this.pendingTask4)
        this.handler.removeCallbacks(this.pendingTask5)
        // Runs after every removal, so none of the queued tasks can fire once the web view is
        // destroyed.
        GofileScraper.destroyWebView(this.container, this.onDismiss)
    }
}
