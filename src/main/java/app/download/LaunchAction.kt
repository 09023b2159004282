/*
 * Wraps one of three deferred coroutine launches in a no-argument function object that a caller
 * can hand over as a callback. The first constructor stores a bridge request, a result callback
 * and a progress state in generic slots. The second stores update info state, two further states
 * and a Context in the same slots. invoke casts the slots back according to kind and starts the
 * matching suspend work on the stored scope.
 */
package app.download

import android.content.Context
import androidx.compose.runtime.MutableState
import app.core.BridgeRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// kind 0 and 1 launch a task for a bridge request, kind 2 launches the update download
class LaunchAction : () -> Unit {
    /**
     * Selects which casts invoke applies and which task it launches; the second constructor always
     * sets it to 2.
     */
    val kind: Int
    val scope: CoroutineScope
    /**
     * These three Any? slots change meaning with kind: request, result callback and progress state
     * for kinds 0 and 1, or two MutableStates and a Context for kind 2, so each constructor must
     * fill them in the order invoke casts them back.
     */
    val stateRef: Any?
    val sourceRef: Any?
    val contextRef: Any?
    val valueState: MutableState<*>

    constructor(
        scope: CoroutineScope,
        request: BridgeRequest,
        onResult: (Any?) -> Unit,
        progressState: L.f0_2,
        valueState: MutableState<*>,
        kind: Int
    ) {
        this.kind = kind
        this.scope = scope
        stateRef = request
        sourceRef = onResult
        contextRef = progressState
        this.valueState = valueState
    }

    constructor(
        valueState: MutableState<UpdateInfo?>,
        scope: CoroutineScope,
        stateRef: MutableState<*>,
        sourceRef: MutableState<*>,
        contextRef: Context
    ) {
        kind = 2
        this.valueState = valueState
        this.scope = scope
        this.stateRef = stateRef
        this.sourceRef = sourceRef
        this.contextRef = contextRef
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        when (kind) {
            0 -> {
                val request = stateRef as BridgeRequest
                val progressState = contextRef as L.f0_2
                val onResult = sourceRef as (Any?) -> Unit
                // launch returns at once, and the task then runs on the stored scope, so
                // cancelling that scope cancels it.
                scope.launch { runPrimaryTask(request, onResult, progressState, valueState) }
            }
            1 -> {
                val request = stateRef as BridgeRequest
                val progressState = contextRef as L.f0_2
                val onResult = sourceRef as (Any?) -> Unit
                scope.launch { runSecondaryTask(request, onResult, progressState, valueState) }
            }
            else -> {
                // Every kind other than 0 and 1 lands in this branch, and the !! throws if the
                // update info is still null when the action fires.
                val peek = (valueState.value as UpdateInfo?)!!
                val entry = stateRef as MutableState<*>
                val peek2 = sourceRef as MutableState<*>
                val update = contextRef as Context
                scope.launch { UpdateLinkDownloader(peek, entry, peek2, update) }
            }
        }
    }
}
