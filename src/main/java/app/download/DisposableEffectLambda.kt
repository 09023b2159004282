/*
 * Builds the disposable-effect result for a state and callback, tagging it with mode 0 or 1.
 */
package app.download

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState

private class DisposableEffectLambda(
    private val mode: Int,
    private val state: MutableState<*>,
    private val callback: (Any?) -> Any?,
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        // Any mode other than 0 yields a result tagged 1.
        return when (mode) {
            0 -> StateDisposeResult(0, state, callback)
            else -> StateDisposeResult(1, state, callback)
        }
    }
}
