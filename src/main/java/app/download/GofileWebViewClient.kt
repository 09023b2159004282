package app.download

import android.os.Handler
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Each page finish schedules all five checks on handler at 1, 3, 6, 10 and 15 seconds. A page that
 * finishes twice schedules a second full set.
 */
class GofileWebViewClient(
    val handler: Handler,
    val checkAt1s: PageCheck,
    val checkAt3s: PageCheck,
    val checkAt6s: PageCheck,
    val checkAt10s: PageCheck,
    val checkAt15s: PageCheck,
    val loaded: kotlin.jvm.internal.z_2,
    val onError: D2.l_2,
    scope: D2.B_2,
    val container: ViewGroup,
    val onFinish: kotlin.jvm.internal.D_2,
) : WebViewClient() {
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
        // Only failures of the main frame complete the resolve with an error. Failures of
        // sub-resources are ignored.
        if (request != null && request.isForMainFrame()) {
            val description =
                    (error?.getDescription()?.toString() ?: "")
            // A blank description is replaced by a fixed message, so the reported failure always
            // carries text.
            val reason =
                    if (A2.q_2.r0(description)) "Gofile \u9875\u9762\u52a0\u8f7d\u5931\u8d25" else description
            GofileResolver.complete(
                loaded,
                onError,
                container,
                onFinish,
                n0.c_2.o(
                    IllegalStateException(
                        reason,
                    ),
                ),
            )
        }
    }
}
