/*
 * Checks whether the current user may keep the app's own network service running. The function
 * returns early when there is no user, the access state is not Idle, or the user has premium
 * access. Otherwise, if the stored service state is Started or Starting, it stops the service,
 * waits briefly, logs out and switches the access state. Because that new state is not Idle, later
 * calls do nothing until something resets it.
 */
package app.download

import android.content.Context
import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient
import app.ralsavo.ServiceState
import app.ralsavo.RalsaVoConfigStore
import com.fenrotix.game.data.UserDto
import kotlinx.coroutines.delay

// Stops a running sing-box service for users without premium access and asks them to use an external network.
suspend fun NetworkStatusCheck(
    context: Context,
    apiClient: PatreonAuthClient,
    user: MutableState<UserDto?>,
    networkState: MutableState<AccessState>,
    isStartingRalsaVo: MutableState<Boolean>,
    ralsaVoMessage: MutableState<String?>,
) {
    val currentUser = user.value ?: return
    // Acting only from Idle keeps repeated checks from stopping the service or logging out more
    // than once.
    if (networkState.value != AccessState.Idle) return
    if (hasPremiumAccess(currentUser)) return
    val ralsaVoState = RalsaVoConfigStore.loadState(context)
    // Starting counts as running, so a service that is still coming up is stopped as well.
    val isRunning = ralsaVoState.status == ServiceState.Started ||
        ralsaVoState.status == ServiceState.Starting
    if (isRunning) {
        RalsaVoConfigStore.stopService(context)
        isStartingRalsaVo.value = false
        // The logout and state changes follow the suspension. If the coroutine is cancelled during
        // this delay, the service is already stopped but the user stays logged in.
        delay(500)
        apiClient.logout()
        networkState.value = AccessState.ExternalNetworkRequired
        ralsaVoMessage.value = "本 App 需要科学上网才能访问，请开启科学上网后再使用本 App"
    }
}
