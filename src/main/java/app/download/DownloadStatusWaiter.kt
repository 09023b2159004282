/*
 * Suspends, polling every 100 ms, until the stored RalsaVo service status is neither Started nor
 * Starting, then always returns true.
 */
package app.download

import android.content.Context
import app.ralsavo.ServiceState
import app.ralsavo.RalsaVoConfigStore
import kotlinx.coroutines.delay

class DownloadStatusWaiter(private val context: Context) {
    suspend fun await(): Boolean {
        while (listOf(ServiceState.Started, ServiceState.Starting).contains(RalsaVoConfigStore.loadState(context).status)) {
            delay(100L)
        }
        return true
    }
}
