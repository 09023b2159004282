package app.download

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

/** The clean-up DisposableEffectLambda returns: when the effect leaves, the state's last value goes to [callback]. */
class StateDisposeResult(
    private val mode: Int,
    private val state: MutableState<*>,
    private val callback: (Any?) -> Any?,
) : DisposableEffectResult {
    override fun dispose() {
        callback(state.value)
    }
}
