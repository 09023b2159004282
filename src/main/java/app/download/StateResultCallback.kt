/*
 * Applies a delivered result to a shared state holder, with mode choosing how. Modes 0 and 1
 * complete the pending CompletableDeferred held in state, clear it and bump the request counter.
 * Any other mode adds the input to a map keyed by the counter.
 */
package app.download

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.ralsavo.ServiceState as VpnState
import kotlinx.coroutines.CompletableDeferred

class StateResultCallback(
    private val stateHolder: MutableState<Any?>,
    private val requestCounter: MutableIntState,
    private val mode: Int
) : (Any?) -> Unit {
    override fun invoke(input: Any?) {
        // 0: map of results, 1: single result, else: store the entry under the current counter
        when (mode) {
            0 -> {
                val result = input as Map<*, *>
                val pending = stateHolder.value
                if (pending != null) {
                    // The result is true only if every value is true, and an empty map gives true.
                    // For example, {a: true, b: false} gives false.
                    val granted = result.values.all { (it as Boolean) }
                    (pending as CompletableDeferred<Boolean>).complete(granted)
                }
                stateHolder.value = null
                val c = requestCounter
                c.intValue = c.intValue + 1
            }
            1 -> {
                val pending = stateHolder.value
                if (pending != null) {
                    (pending as CompletableDeferred<Unit>).complete(Unit)
                }
                stateHolder.value = null
                val c = requestCounter
                c.intValue = c.intValue + 1
            }
            else -> {
                val cache = input as VpnState
                val map = stateHolder.value as Map<*, *>
                val c = requestCounter
                // The counter is not incremented here, so a second call made before the counter
                // changes replaces the earlier entry under the same key.
                stateHolder.value = map + (c.intValue to cache)
            }
        }
    }
}
