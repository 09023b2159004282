/*
 * Each call waits one second and lowers the shared Compose seconds counter by one, but only while
 * it is above zero.
 */
package app.download

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class CooldownTicker(
    private val remainingSeconds: MutableIntState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (remainingSeconds.intValue > 0) {
            delay(1000)
            remainingSeconds.intValue -= 1
        }
    }
}
