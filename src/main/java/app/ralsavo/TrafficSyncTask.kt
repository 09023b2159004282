/*
 * Reports the current account's unsynced bytes to the server and merges the reply into
 * TrafficQuota. The shared mutex lets only one report run at a time, so two reports never send the
 * same pending bytes.
 */
package app.ralsavo

import android.content.Context
import android.os.Build
import app.api.PatreonAuthClient
import app.api.SessionStore
import kotlinx.coroutines.sync.withLock

internal class TrafficSyncTask(
    private val context: Context,
    private val api: PatreonAuthClient?,
) {
    suspend fun run() {
        TrafficSyncLock.mutex.withLock {
            val store = SessionStore(context)
            val token = store.getToken()
            if (token.isNullOrBlank()) return
            val snapshot = TrafficQuota.refresh(context)
            // A snapshot without an account has no per-account counters to report.
            if (snapshot.accountId <= 0) return
            val boundAccountId = SessionStore.cachedSession?.accountId ?: store.prefs.getInt("account_id", 0)
            // The usage is only reported if the session is bound to the same account as the
            // counters.
            if (boundAccountId != snapshot.accountId) return
            val client = api ?: PatreonAuthClient(store)
            val response = client.reportUsage(
                deltaBytes = snapshot.unsyncedBytes,
                localUsedBytes = snapshot.usedBytes,
                deviceCode = clientInfo(context),
                deviceId = Build.MODEL.orEmpty(),
                clientDate = snapshot.date,
                sampledAt = System.currentTimeMillis() / 1000L,
            )
            // The session can change while the request is suspended. The reply is applied only if
            // the token and the account are both unchanged.
            if (store.getToken() == token) {
                val currentAccountId = SessionStore.cachedSession?.accountId ?: store.prefs.getInt("account_id", 0)
                if (currentAccountId == snapshot.accountId) {
                    TrafficQuota.applySyncResponse(context, response, snapshot)
                }
            }
        }
    }
}
