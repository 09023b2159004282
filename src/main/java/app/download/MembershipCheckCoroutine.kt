/*
 * Checks membership once while access is Checking and a user is set, refreshing the user and
 * creator URL from the fetched profile. Premium users go to Idle; others also go to Idle unless
 * the VPN flag is on or the stored service state is Started or Starting, in which case the VPN
 * service is sent a stop action, the client logs out and access becomes ExternalNetworkRequired.
 * The status text set at the start is replaced at the end.
 */
package app.download

import android.content.Context
import android.content.Intent
import com.fenrotix.game.data.UserDto
import com.fenrotix.game.vpn.FenrotixVpnService
import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient
import app.ralsavo.ServiceState
import app.ralsavo.RalsaVoConfigStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class MembershipCheckCoroutine(
    private val context: Context,
    private val apiClient: PatreonAuthClient,
    private val currentUser: MutableState<UserDto?>,
    private val accessState: MutableState<AccessState>,
    private val statusMessage: MutableState<String>,
    private val creatorUrlState: MutableState<String>,
    private val vpnRunningState: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val currentUserValue = currentUser.value ?: return
        if (accessState.value != AccessState.Checking) return

        statusMessage.value = "正在验证会员状态"
        // A failed fetch gives null, so the old creator URL and the current user are kept.
        val profile = runCatching { apiClient.fetchProfile() }.getOrNull()
        val creatorUrl = profile?.creatorUrl.orEmpty().ifBlank { creatorUrlState.value }
        val profileUser = profile?.user

        creatorUrlState.value = creatorUrl
        val membershipUser = profileUser ?: currentUserValue
        currentUser.value = membershipUser

        if (membershipUser.hasPremiumAccess()) {
            accessState.value = AccessState.Idle
            statusMessage.value = ""
        } else {
            val vpnRunning = vpnRunningState.readBooleanValue()
            if (vpnRunning || RalsaVoConfigStore.loadState(context).status in setOf(ServiceState.Started, ServiceState.Starting)) {
                val intent = Intent(context, FenrotixVpnService::class.java).setAction("com.fenrotix.game.vpn.STOP")
                context.applicationContext.startService(intent)
                vpnRunningState.value = false
                // The half-second pause sits between the stop request and logout; the service stop
                // itself is not awaited.
                delay(500L)
                apiClient.logout()
                accessState.value = AccessState.ExternalNetworkRequired
                statusMessage.value = "本 App 需要科学上网才能访问，请开启科学上网后再使用本 App"
            } else {
                accessState.value = AccessState.Idle
                statusMessage.value = ""
            }
        }
    }
}
