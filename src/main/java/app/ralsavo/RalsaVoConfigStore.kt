/*
 * Persists and reads the VPN service status in a private shared-preferences file, stops the VPN
 * service with an intent, and acts as an OkHttp DNS resolver. saveState and loadState share the
 * file name and the keys status, message and node_index. loadState also reads a mode key that
 * saveState never writes. Lookups go through the system resolver, and for one subscription host
 * only, they fall back to NodeRepository.fallbackIps.
 */
package app.ralsavo

import android.content.Context
import android.content.Intent
import android.util.Log
import com.fenrotix.game.vpn.FenrotixVpnService
import io.nekohasekai.libbox.Libbox
import okhttp3.Dns
import java.net.InetAddress
import java.net.UnknownHostException

object RalsaVoConfigStore : Dns {
    /**
     * "Standard" maps to AppOnly. Null, the empty string and any string that is not an exact enum
     * constant name all give null, so callers can supply their own default.
     */
    fun parseMode(value: String?): ProxyMode? = when (value) {
        "Standard" -> ProxyMode.AppOnly
        null, "" -> null
        else -> runCatching { ProxyMode.valueOf(value) }.getOrNull()
    }

    /**
     * The default node index -1 is the same value loadState returns when the key is missing.
     * apply() writes asynchronously.
     */
    fun saveState(context: Context, state: ServiceState, message: String, node: Int = -1) {
        context.applicationContext.getSharedPreferences("fenrotix_ralsavo_state", Context.MODE_PRIVATE)
            .edit()
            .putString("status", state.name)
            .putString("message", message)
            .putInt("node_index", node)
            .apply()
    }

    fun loadState(context: Context): RalsaVoVpnSnapshot {
        val prefs = context.applicationContext.getSharedPreferences("fenrotix_ralsavo_state", Context.MODE_PRIVATE)
        // A missing or unknown status string gives Stopped instead of throwing.
        val state = runCatching { ServiceState.valueOf(prefs.getString("status", "Stopped").orEmpty()) }
            .getOrDefault(ServiceState.Stopped)
        val mode = parseMode(prefs.getString("mode", null)) ?: ProxyMode.Global
        return RalsaVoVpnSnapshot(
            status = state,
            mode = mode,
            message = prefs.getString("message", "").orEmpty(),
            coreAvailable = runCatching { Libbox.CommandClashMode }.isSuccess,
            nodeIndex = prefs.getInt("node_index", -1),
        )
    }

    fun stopService(context: Context) {
        context.applicationContext.startService(
            Intent(context, FenrotixVpnService::class.java).setAction("com.fenrotix.game.vpn.STOP"),
        )
    }

    override fun lookup(hostname: String): List<InetAddress> = try {
        try {
            InetAddress.getAllByName(hostname).toList()
        } catch (err: NullPointerException) {
            throw UnknownHostException("Broken system behaviour for dns lookup of $hostname").apply { initCause(err) }
        }
    } catch (err: UnknownHostException) {
        // Every other host rethrows the original failure. For this host, the result is whatever
        // the fallback list resolves to, and an empty list gives no addresses.
        if (!hostname.equals("dy11.baipiaoyes.com", ignoreCase = true)) throw err
        Log.w("RalsaVoConfigStore", "System DNS failed for $hostname, using subscription fallback IPs")
        NodeRepository.fallbackIps.map(InetAddress::getByName)
    }
}
