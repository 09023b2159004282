package app.download

import android.os.Handler
import android.view.ViewGroup

/**
 * variant selects which cleanup runs on invoke. The three-argument constructor always uses 0, and
 * the five-argument one ignores its scope argument.
 */
class ErrorHandlerLambda private constructor(
    val variant: Int,
    val handler: Handler,
    val container: ViewGroup,
    val onDone: kotlin.jvm.internal.D_2,
) : s2.c_2 {
    constructor(
        handler: Handler,
        container: ViewGroup,
        onDone: kotlin.jvm.internal.D_2,
    ) : this(0, handler, container, onDone)

    constructor(
        handler: Handler,
        onDone: kotlin.jvm.internal.D_2,
        scope: D2.B_2,
        container: ViewGroup,
        variant: Int,
    ) : this(variant, handler, container, onDone)

    override fun invoke(o: Any?): Any? {
        when (variant) {
            0 -> UiHelpers.finishPageCapture(handler, container, onDone)
            1 -> AltPageResolver.release(handler, container, onDone)
            2 -> BackupPageResolver.release(handler, container, onDone)
            else -> FallbackPageResolver.release(handler, container, onDone)
        }
        return f2.D_2.a
    }
}
