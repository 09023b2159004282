/*
 * Reloads the RalsaVoVpnSnapshot every 500 ms and publishes each one into snapshotState. The loop
 * has no exit, so it ends only when its coroutine is cancelled at delay.
 */
package app.download

import android.content.Context
import androidx.compose.runtime.MutableState
import app.ralsavo.RalsaVoConfigStore
import app.ralsavo.RalsaVoVpnSnapshot
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class ConnectionStatusPoller(
    private val context: Context,
    private val snapshotState: MutableState<RalsaVoVpnSnapshot>
) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        // 每 500 毫秒刷新一次状态
        while (true) {
            snapshotState.value = RalsaVoConfigStore.loadState(context)
            delay(500)
        }
    }
}
