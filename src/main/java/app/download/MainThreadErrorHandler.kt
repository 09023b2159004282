/*
 * Reacts to any reported Throwable by posting a DriveTimeoutTask on the given Handler, built from
 * the shared refs, scope and container with a last argument of 0; the throwable itself is not
 * passed on.
 */
package app.download

import android.os.Handler
import android.view.ViewGroup
import android.webkit.WebView
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

class MainThreadErrorHandler(
    private val handler: Handler,
    private val errorRef: Ref.BooleanRef,
    private val scope: CoroutineScope,
    private val container: ViewGroup,
    private val flagRef: Ref.ObjectRef<WebView>
) : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        handler.post(DriveTimeoutTask(errorRef, handler, scope, container, flagRef, 0))
    }
}
