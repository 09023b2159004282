package app.download

import android.os.Handler
import android.view.ViewGroup
import android.webkit.WebView
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

/** The end of the Gofile website-token read in a WebView (its script's reply or its timeout). */
internal object WebsiteTokenTask {
    /** Hands on the token and language, or the failure, once; drops the read's pending callbacks and its WebView first. */
    @Suppress("UNCHECKED_CAST")
    fun finishOnce(
        done: Ref.BooleanRef,
        continuation: CancellableContinuation<*>,
        handler: Handler,
        container: ViewGroup,
        webViewRef: Ref.ObjectRef<*>,
        result: Result<Any?>,
    ) {
        if (done.element || !continuation.isActive) return
        done.element = true
        handler.removeCallbacksAndMessages(null)
        DriveFileScraper.destroyWebView(container, webViewRef as Ref.ObjectRef<WebView>)
        (continuation as CancellableContinuation<Any?>).resumeWith(result)
    }
}
