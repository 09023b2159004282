/*
 * Sleeps until the current user's latest membership expiry, read as epoch seconds, then refreshes
 * the session and stores the returned user; without a user or a positive expiry it returns at
 * once.
 */
package app.download

import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient
import com.fenrotix.game.data.UserDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class MembershipRefreshJob(
    private val userState: MutableState<UserDto?>,
    private val membershipService: PatreonAuthClient,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val currentUser = userState.value ?: return
        val expiry = getLatestExpiry(currentUser)
        if (expiry <= 0L) return

        val nowSeconds = System.currentTimeMillis() / 1000L
        val delayMillis = (expiry - nowSeconds).coerceAtLeast(0L) * 1000L
        delay(delayMillis)

        // A thrown refresh error is swallowed and treated like a failed response, leaving the user
        // unchanged.
        val refreshed = runCatching { membershipService.refreshSession() }.getOrNull()
        if (refreshed != null && refreshed.code == 1) {
            refreshed.user?.let { userState.value = it }
        }
    }
}
