/*
 * Listens for download requests from an Android WebView and hands each one to the resolver's
 * dispatchCandidate.
 */
package app.download

import android.os.Handler
import android.view.ViewGroup
import android.webkit.DownloadListener
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

class WebDownloadListener(
    val scope: CancellableContinuation<*>,
    val resolveState: CoroutineScope?,
    val mainHandler: Handler,
    val scrim: ViewGroup,
    val targetUrl: String,
    val finalReq: Ref.BooleanRef,
    val finalResp: Ref.ObjectRef<Any?>,
) : DownloadListener {
    /**
     * Only the download URL is passed on, together with the stored target URL, handler, refs,
     * continuation, scope and scrim; the user agent, disposition, MIME type and length are
     * dropped.
     */
    override fun onDownloadStart(url: String, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) =
        MediaFireResolver.dispatchCandidate(targetUrl, mainHandler, finalReq, scope, finalResp, resolveState, scrim, url)
}
