package app.download

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import app.api.PatreonAuthClient
import app.ralsavo.NodeRepository
import app.ralsavo.ProxyMode
import app.ralsavo.RalsaVoConfigStore
import app.ralsavo.RalsaVoVpnSnapshot
import app.ralsavo.ServiceState
import app.ralsavo.TrafficQuota
import app.theme.ErrorColor
import app.theme.MutedTextColor
import app.theme.StatusOkColor
import com.fenrotix.game.data.UserDto
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch

/**
 * The vpn tab: the mode panel with the service state (polled every 500 ms), the day's traffic and,
 * while the VPN runs, its stop button.
 * [requestVpn] shows the system's VPN consent and answers whether it was granted.
 */
@Composable
fun VpnStatusCard(
    session: PatreonAuthClient,
    user: UserDto,
    padding: PaddingValues,
    requestVpn: (Intent) -> Deferred<Boolean>,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val loading = remember { mutableStateOf(false) }
    val snapshot = remember { mutableStateOf(RalsaVoConfigStore.loadState(context)) }
    LaunchedEffect(Unit) { ConnectionStatusPoller(context, snapshot).invoke(this) }
    val state = snapshot.value
    val label = when (state.status) {
        ServiceState.Started -> "VPN 已连接 · ${state.mode.label()} · ${nodeLabel(context, state.nodeIndex)}"
        ServiceState.Starting -> state.message.ifBlank { "正在启动" }
        else -> state.message.ifBlank { "VPN 已停止" }
    }
    val labelColor = when (state.status) {
        ServiceState.Started -> StatusOkColor
        ServiceState.Error -> ErrorColor
        else -> MutedTextColor
    }
    // A mode picked before the consent comes back here as the consent intent; it starts once granted
    val onModeChanged: (Any?) -> Unit = { value ->
        if (value is Intent) {
            scope.launch {
                if (requestVpn(value).await()) {
                    val mode = RalsaVoConfigStore.parseMode(value.getStringExtra("mode")) ?: ProxyMode.Global
                    @Suppress("UNCHECKED_CAST")
                    savePreferredMode(scope, context, mode, loading, {}, snapshot as MutableState<RalsaVoVpnSnapshot?>)
                }
            }
        }
    }
    val content = LazyColumnContent(
        label, labelColor.value.toLong(), loading, !loading.value, scope, context, onModeChanged, snapshot, session, user,
    )
    LazyColumn(Modifier.fillMaxSize(), contentPadding = padding) {
        content.invoke(this)
        // The service stops on its STOP intent; the state is read again once it has left Started and Starting
        if (state.status == ServiceState.Started || state.status == ServiceState.Starting) {
            item {
                Button(
                    onClick = {
                        scope.launch {
                            loading.value = true
                            RalsaVoConfigStore.stopService(context)
                            DownloadStatusWaiter(context).await()
                            snapshot.value = RalsaVoConfigStore.loadState(context)
                            loading.value = false
                        }
                    },
                    modifier = Modifier.fillMaxWidth().testTag("vpn-stop"),
                    enabled = !loading.value,
                ) { Text("停止 VPN") }
            }
        }
    }
}

/** The day's VPN traffic of this account, read again every second while shown. */
@Composable
fun AccountSection(client: PatreonAuthClient, user: UserDto) {
    val context = LocalContext.current
    val usage = remember { mutableStateOf(TrafficQuota.readSnapshot(context)) }
    // Binds the day's counters to this account and syncs them with the server, then reads them every second
    LaunchedEffect(user.id) {
        DownloadStatusPoller(context, usage.value.planName, usage.value.limitBytes, user, client, usage).poll()
    }
    val traffic = usage.value
    val limit = traffic.limitBytes
    RoundPanel {
        with(
            TrafficUsagePanel(
                traffic.planName.ifBlank { "未同步" },
                limit,
                traffic.usedBytes,
                traffic.limited,
                if (limit > 0L) (traffic.usedBytes.toFloat() / limit).coerceIn(0f, 1f) else 0f,
                (limit - traffic.usedBytes).coerceAtLeast(0L),
            )
        ) { Content() }
    }
}

/**
 * Shows the system's VPN consent through [launcher]; the result callback (DownloadActionHandler)
 * completes the deferred kept in [pending].
 */
@Suppress("UNCHECKED_CAST")
fun requestVpn(
    context: Context,
    pending: MutableState<*>,
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    consent: Intent,
): Deferred<Boolean> {
    val answer = CompletableDeferred<Boolean>()
    (pending as MutableState<Any?>).value = answer
    runCatching { launcher.launch(consent) }.onFailure { answer.complete(false) }
    return answer
}

private fun ProxyMode.label(): String = if (this == ProxyMode.AppOnly) "仅限 APP" else "全局模式"

private fun nodeLabel(context: Context, index: Int): String = runCatching {
    NodeRepository.ensureLoaded(context)
    NodeRepository.nodeName(index)
}.getOrDefault("节点 ${index + 1}")
