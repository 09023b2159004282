/*
 * Scrolls a lazy list back to its first item only while checking is on and nothing is pending,
 * then clears the checking flag.
 */
package app.download

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope

class ConnectionCheckCoroutine(
    private val positionState: LazyListState,
    private val checkingState: MutableState<Boolean>,
    private val pendingState: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!checkingState.value || pendingState.value) return
        // Suspends on the state's operation for index 0.
        positionState.scrollToItem(0)
        // Cleared only after the scroll returns, so a cancelled scroll leaves the flag set for a
        // later run.
        checkingState.value = false
    }
}
