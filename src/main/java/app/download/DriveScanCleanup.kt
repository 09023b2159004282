/*
 * Cleanup callback for a Drive WebView scan. When invoked, with or without a cause, it removes the
 * five pending runnables from the shared Handler. It then tears down the WebView held in
 * webViewRef through DriveFileScraper.destroyWebView. Doing both means no queued timeout or
 * extraction step runs against a destroyed view.
 */
package app.download

import android.os.Handler
import android.view.ViewGroup
import android.webkit.WebView
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

/**
 * 类名: DriveScanCleanup
 * 作用: 移除 Handler 中挂起的回调，并释放容器相关资源
 */
class DriveScanCleanup(
    private val handler: Handler,
    private val timeoutRunnable: DriveTimeoutTask,
    private val extractJob: ViewUpdateRunnable,
    private val reduceRunnable: ViewUpdateRunnable,
    private val timeoutBlock: ViewUpdateRunnable,
    private val syncRunnable: ViewUpdateRunnable,
    scope: CoroutineScope,
    private val container: ViewGroup,
    private val webViewRef: Ref.ObjectRef<*>
) : (Throwable?) -> Unit {

    override fun invoke(cause: Throwable?) {
        handler.removeCallbacks(timeoutRunnable)
        handler.removeCallbacks(extractJob)
        handler.removeCallbacks(reduceRunnable)

        handler.removeCallbacks(timeoutBlock)
        handler.removeCallbacks(syncRunnable)
        @Suppress("UNCHECKED_CAST")
        DriveFileScraper.destroyWebView(container, webViewRef as Ref.ObjectRef<WebView>)
    }
}
