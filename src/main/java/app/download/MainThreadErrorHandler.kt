package app.download

import android.os.Handler
import android.view.ViewGroup
import kotlinx.coroutines.CoroutineScope

class MainThreadErrorHandler(
    private val handler: Handler,
    private val errorRef: kotlin.jvm.internal.z_2,
    private val scope: CoroutineScope,
    private val container: ViewGroup,
    private val flagRef: kotlin.jvm.internal.D_2
) : (Throwable) -> Unit {
    /**
     * The throwable is ignored, and the timeout task is always posted to the handler's thread
     * rather than run inline.
     */
    override fun invoke(t: Throwable) {
        handler.post(DriveTimeoutTask(errorRef, handler, scope, container, flagRef, 0))
    }
}
