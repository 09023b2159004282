package app.download

import android.content.Context
import androidx.compose.runtime.MutableState
import app.download.AppConstants.startVpn
import app.ralsavo.ProxyMode
import app.ralsavo.RalsaVoConfigStore
import app.ralsavo.RalsaVoVpnSnapshot
import kotlinx.coroutines.CoroutineScope

/**
 * Stores [mode] as the preferred mode and starts the VPN with it. The resulting snapshot goes to
 * [resultState]; if starting fails, the stored state is loaded instead. [loading] is true while this runs.
 */
suspend fun savePreferredMode(
    scope: CoroutineScope,
    context: Context,
    mode: ProxyMode,
    loading: MutableState<Boolean>,
    onResult: (RalsaVoVpnSnapshot) -> Unit,
    resultState: MutableState<RalsaVoVpnSnapshot?>,
) {
    loading.value = true
    val prefs = context.applicationContext
        .getSharedPreferences("fenrotix_ralsavo_state", Context.MODE_PRIVATE)
    // The mode is saved before the start attempt, so it stays stored even when starting fails.
    prefs.edit().putString("preferred_mode", mode.name).apply()
    val attempt = runCatching {
        startVpn(context, mode, onResult)
    }
    if (attempt.isSuccess) {
        resultState.value = attempt.getOrNull()
    }
    // On failure the stored state is loaded instead, so resultState is set on both paths.
    if (attempt.exceptionOrNull() != null) {
        resultState.value = RalsaVoConfigStore.loadState(context)
    }
    loading.value = false
}

/** A mode tile's click (LaunchPolicyAction) launches this: [savePreferredMode] in the launching scope. */
class SavePreferredModeCoroutine(
    private val context: Context,
    private val mode: ProxyMode,
    private val loading: MutableState<Boolean>,
    private val onResult: (RalsaVoVpnSnapshot) -> Unit,
    private val resultState: MutableState<RalsaVoVpnSnapshot?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = savePreferredMode(scope, context, mode, loading, onResult, resultState)
}
