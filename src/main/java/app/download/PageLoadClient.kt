/*
 * A WebView client that hands navigations to LinkUtils.openLink instead of loading them, and
 * measures the page height once loading finishes. The measurement runs at onPageFinished and again
 * through five delayed runnables, each given the same ratio, delta, density and tracker state plus
 * its own index.
 */
package app.download

import android.content.Context
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

class PageLoadClient(
    private val context: Context,
    private val callback: Density,
    private val ratio: Float,
    private val delta: Float,
    private val tracker: MutableState<Dp>,
) : WebViewClient() {

    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest,
    ): Boolean {
        // Subframe loads stay in the WebView; only top-level navigation is handed off and
        // cancelled here.
        if (!request.isForMainFrame) return false
        LinkUtils.openLink(context, request.url.toString())
        return true
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun shouldOverrideUrlLoading(
        view: WebView,
        url: String,
    ): Boolean {
        // This older overload has no frame information, so every URL it receives is handed off.
        LinkUtils.openLink(context, url)
        return true
    }

    override fun onPageFinished(
        view: WebView,
        url: String?,
    ) {
        LinkUtils.measurePageHeight(ratio, delta, tracker, callback, view)
        // The repeats fire at 250, 900, 1800, 3500 and 6000 ms after the page finishes, with
        // indices 0 to 4.
        view.postDelayed(
            WebViewPostRunnable(view, callback, ratio, delta, tracker, 0),
            250L,
        )
        view.postDelayed(
            WebViewPostRunnable(view, callback, ratio, delta, tracker, 1),
            900L,
        )
        view.postDelayed(
            WebViewPostRunnable(view, callback, ratio, delta, tracker, 2),
            1_800L,
        )
        view.postDelayed(
            WebViewPostRunnable(view, callback, ratio, delta, tracker, 3),
            3_500L,
        )
        view.postDelayed(
            WebViewPostRunnable(view, callback, ratio, delta, tracker, 4),
            6_000L,
        )
    }

}
