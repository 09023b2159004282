package app.download

import androidx.compose.runtime.MutableState
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope

class ConnectionCheckCoroutine(
    private val positionState: w.z_2,
    private val checkingState: MutableState<Boolean>,
    private val pendingState: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Runs only while a check is flagged and nothing is pending; otherwise it returns without
        // suspending.
        if (!checkingState.value || pendingState.value) return
        // Suspends on the state's operation for index 0.
        suspendCoroutineUninterceptedOrReturn<Unit> { continuation -> w.z_2.i(positionState, 0, continuation) }
        // Cleared only after resuming. If the suspension throws or is cancelled, the flag stays
        // set.
        checkingState.value = false
    }
}
