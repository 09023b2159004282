/*
 * Runnable that, when run, either continues page extraction or fails the pending extraction with a
 * message. Its kind picks the path: kinds 0 to 2 all pass the stored scope to extractPageContent,
 * and any other kind, including the 3 set by the URL constructor, hands an IllegalStateException
 * to completeExtraction. The continuation, handler, container and the three refs are passed
 * unchanged, so both paths act on the same shared extraction state.
 */
package app.download

import android.os.Handler
import android.view.ViewGroup
import app.download.MediaFireResolver.completeExtraction
import app.download.PageScrapeTask.Companion.extractPageContent
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope

class DeferredUiTask private constructor(
    private val kind: Int,
    private val continuation: CancellableContinuation<*>,
    private val payload: Any,
    private val handler: Handler,
    private val container: ViewGroup,
    private val sharedRef: Ref.BooleanRef,
    private val textRef: Ref.ObjectRef<*>,
    private val resultRef: Ref.ObjectRef<*>,
) : Runnable {
    /**
     * Stores the scope as the payload, which kinds 0 to 2 cast back to a CoroutineScope in run.
     */
    constructor(
        kind: Int,
        continuation: CancellableContinuation<*>,
        scope: CoroutineScope,
        handler: Handler,
        container: ViewGroup,
        sharedRef: Ref.BooleanRef,
        textRef: Ref.ObjectRef<*>,
        resultRef: Ref.ObjectRef<*>,
    ) : this(kind, continuation, scope as Any, handler, container, sharedRef, textRef, resultRef)

    // Task that reports a failed page parse; the scope is not kept.
    constructor(
        continuation: CancellableContinuation<String>,
        scope: CoroutineScope,
        handler: Handler,
        container: ViewGroup,
        url: String,
        sharedRef: Ref.BooleanRef,
        textRef: Ref.ObjectRef<String>,
        resultRef: Ref.ObjectRef<Result<String>?>,
    ) : this(3, continuation, url, handler, container, sharedRef, textRef, resultRef)

    override fun run() {
        when (kind) {
            0 -> extractPageContent(continuation, payload as CoroutineScope, handler, container, sharedRef, textRef, resultRef)
            1 -> extractPageContent(continuation, payload as CoroutineScope, handler, container, sharedRef, textRef, resultRef)
            2 -> extractPageContent(continuation, payload as CoroutineScope, handler, container, sharedRef, textRef, resultRef)
            else -> {
                // Message order: textRef's text if not blank, else the URL after trimString, else
                // a fixed timeout text; an empty textRef with a blank URL gives the timeout text.
                val message = (textRef.element as String).ifBlank {
                    (payload as String).trimString().ifBlank { "MediaFire 页面解析超时" }
                }
                completeExtraction(
                    sharedRef,
                    continuation,
                    handler,
                    resultRef,
                    container,
                    Result.failure(IllegalStateException(message)),
                )
            }
        }
    }
}
