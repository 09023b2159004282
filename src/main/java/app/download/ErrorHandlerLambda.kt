/*
 * Tears down a scraping WebView when invoked; the Throwable argument is not inspected.
 */
package app.download

import android.os.Handler
import android.view.ViewGroup
import android.webkit.WebView
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

class ErrorHandlerLambda private constructor(
    val variant: Int,
    val handler: Handler,
    val container: ViewGroup,
    val onDone: Ref.ObjectRef<WebView?>,
) : (Throwable?) -> Unit {
    constructor(
        handler: Handler,
        container: ViewGroup,
        onDone: Ref.ObjectRef<WebView?>,
    ) : this(0, handler, container, onDone)

    /**
     * This overload takes variant explicitly, while the three-argument constructor fixes it at 0.
     */
    constructor(
        handler: Handler,
        onDone: Ref.ObjectRef<WebView?>,
        scope: CoroutineScope,
        container: ViewGroup,
        variant: Int,
    ) : this(variant, handler, container, onDone)

    override fun invoke(o: Throwable?) {
        // Every variant, including unknown ones, makes the same PageScrapeTask.destroyWebView call
        // with handler, container and onDone.
        when (variant) {
            0 -> PageScrapeTask.destroyWebView(handler, container, onDone)
            1 -> PageScrapeTask.destroyWebView(handler, container, onDone)
            2 -> PageScrapeTask.destroyWebView(handler, container, onDone)
            else -> PageScrapeTask.destroyWebView(handler, container, onDone)
        }
        return Unit
    }
}
