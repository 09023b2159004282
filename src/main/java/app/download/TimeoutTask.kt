/*
 * Fails a pending suspended operation with a timeout error when it is run, usually by a Handler.
 * Which constructor is used sets the mode. Mode 0 is the Gofile token step, mode 1 is
 * download-link resolution, and mode 2 is Gofile page scraping with an optional custom message.
 * run wraps the mode's message in an IllegalStateException inside Result.failure. It then passes
 * that result to the mode's finishing function together with the shared flag, continuation,
 * container and WebView reference.
 */
package app.download

import android.os.Handler
import android.view.ViewGroup
import android.webkit.WebView
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref
import app.download.WebsiteTokenTask.finishOnce as finishGofileTokenOnce
import app.download.resumeIfActive as finishLinkResolveOnce

/**
 * Timeout callback; [mode] selects which pending operation is failed with a timeout error.
 */
class TimeoutTask : Runnable {
    private val mode: Int
    /**
     * Holds a Handler for modes 0 and 1 and the message String for mode 2. run casts it back
     * according to mode.
     */
    private val payload: Any?
    private val stateRef: Ref.BooleanRef
    private val continuation: CancellableContinuation<Any?>
    private val container: ViewGroup
    private val resultRef: Ref.ObjectRef<WebView>

    /**
     * This is the mode 2 constructor. It is picked by putting the continuation first and passing a
     * message.
     */
    constructor(
        continuation: CancellableContinuation<Any?>,
        scope: CoroutineScope,
        container: ViewGroup,
        message: String,
        stateRef: Ref.BooleanRef,
        resultRef: Ref.ObjectRef<WebView>,
    ) {
        mode = 2
        payload = message
        this.stateRef = stateRef
        this.continuation = continuation
        this.container = container
        this.resultRef = resultRef
    }

    /**
     * This is the mode 0 constructor. It starts with stateRef and takes a CoroutineScope.
     */
    constructor(
        stateRef: Ref.BooleanRef,
        continuation: CancellableContinuation<Any?>,
        handler: Handler,
        scope: CoroutineScope,
        container: ViewGroup,
        resultRef: Ref.ObjectRef<WebView>,
    ) {
        mode = 0
        this.stateRef = stateRef
        this.continuation = continuation
        payload = handler
        this.container = container
        this.resultRef = resultRef
    }

    /**
     * This is the mode 1 constructor. Its parameters match mode 0 except that there is no
     * CoroutineScope.
     */
    constructor(
        stateRef: Ref.BooleanRef,
        continuation: CancellableContinuation<Any?>,
        handler: Handler,
        container: ViewGroup,
        resultRef: Ref.ObjectRef<WebView>,
    ) {
        mode = 1
        this.stateRef = stateRef
        this.continuation = continuation
        payload = handler
        this.container = container
        this.resultRef = resultRef
    }

    override fun run() {
        when (mode) {
            0 -> {
                val result = Result.failure<Any?>(IllegalStateException("Gofile 令牌生成器执行超时"))
                finishGofileTokenOnce(stateRef, continuation, payload as Handler, container, resultRef, result)
            }
            1 -> {
                val result = Result.failure<Any?>(IllegalStateException("下载链接解析超时"))
                finishLinkResolveOnce(stateRef, continuation, payload as Handler, container, resultRef, result)
            }
            else -> {
                val message = payload as String
                // A blank message, such as "" or "  ", falls back to the default page-scraping
                // timeout text.
                val text = if (message.isBlank()) "Gofile 页面解析超时" else message
                val result = Result.failure<Any?>(IllegalStateException(text))
                finishScrapeOnce(stateRef, continuation, container, resultRef, result)
            }
        }
    }
}
