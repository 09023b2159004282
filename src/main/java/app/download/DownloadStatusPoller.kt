/*
 * Records the account in the traffic quota, tries one sync with the server, and then copies the
 * quota snapshot into Compose state once a second until the calling coroutine is cancelled.
 */
package app.download

import android.content.Context
import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient
import app.ralsavo.TrafficQuota
import app.ralsavo.TrafficSync
import app.ralsavo.VpnTrafficSnapshot
import com.fenrotix.game.data.UserDto
import kotlinx.coroutines.delay

class DownloadStatusPoller(
    private val context: Context,
    private val gameName: String,
    private val timestamp: Long,
    private val user: UserDto,
    private val repository: PatreonAuthClient,
    private val downloadStatus: MutableState<VpnTrafficSnapshot>
) {
    suspend fun poll() {
        TrafficQuota.applyAccount(context, gameName, timestamp, user.id)
        // A failed sync must not stop the polling below.
        runCatching { TrafficSync.sync(context, repository) }
        // This loop has no exit of its own and only stops when the coroutine is cancelled, which
        // delay checks each second.
        while (true) {
            downloadStatus.value = TrafficQuota.readSnapshot(context)
            delay(1000)
        }
    }
}
