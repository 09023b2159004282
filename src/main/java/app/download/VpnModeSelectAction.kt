package app.download

import android.content.Context
import android.net.VpnService
import androidx.compose.runtime.MutableState
import app.ralsavo.ProxyMode
import app.ralsavo.RalsaVoVpnSnapshot
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Click of a VPN mode option: mode 0 is app-only, any other value global. Without the system's VPN
 * consent the consent intent (carrying the mode as "mode") goes to [onModeChanged] instead, so that
 * the tab asks the user and starts the mode once granted.
 */
internal class VpnModeSelectAction(
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val context: Context,
    private val onModeChanged: (Any?) -> Unit,
    private val snapshotState: MutableState<RalsaVoVpnSnapshot>,
    private val mode: Int,
) : () -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        val proxyMode = if (mode == 0) ProxyMode.AppOnly else ProxyMode.Global
        val consent = VpnService.prepare(context)
        if (consent != null) {
            onModeChanged(consent.putExtra("mode", proxyMode.name))
            return
        }
        scope.launch {
            savePreferredMode(scope, context, proxyMode, loading, onModeChanged, snapshotState as MutableState<RalsaVoVpnSnapshot?>)
        }
    }
}
