/*
 * Starts the tunnel for one node and, once it is up, starts quota metering for the running
 * service. Any throw while building the config or starting the runtime goes to reportStartFailure.
 * On success the code saves the connected state, posts the notice and resets the traffic baseline.
 * It then runs two loops on the service scope: a one-second limit check and a 30-second sync.
 */
package app.ralsavo

import android.app.Service
import android.content.Context
import android.util.Log
import com.fenrotix.game.vpn.FenrotixVpnService
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal class RalsaVoStarter(
    private val nodeIndex: Int,
    private val mode: ProxyMode,
    private val nodeName: String,
    private val platformInterface: FenrotixVpnService,
    private val service: FenrotixVpnService,
    private val connectedMessage: String,
) {
    suspend fun start() {
        runCatching {
            val config = NodeRepository.ralsaVoConfigJson(nodeIndex, mode, nodeName)
            Log.i("FenrotixVpnService", "Starting sing-box mode=$mode node=$nodeIndex name=$nodeName")
            val runner = RalsaVoRuntime(platformInterface)
            // The runner and node are stored on the service before startService, so the service
            // already holds them while the runtime starts.
            service.runner = runner
            service.nodeIndex = nodeIndex
            service.mode = mode
            runner.startService(
                config = config,
                autoReconnect = true,
            )
            runner
        }.onSuccess {
            Log.i("FenrotixVpnService", "sing-box mode=$mode node started: $nodeName")
            val stateMessage = "${connectedMessage}已连接：$nodeName"
            // Written with apply, so the state is saved in the background and start does not wait
            // for the disk write.
            val editor = platformInterface.applicationContext
                .getSharedPreferences("fenrotix_ralsavo_state", Context.MODE_PRIVATE)
                .edit()
            editor.putString("status", "Started")
            editor.putString("message", stateMessage)
            editor.putInt("node_index", nodeIndex)
            editor.putString("mode", mode.name)
            editor.apply()
            // The limit notice below reuses notification id 4100, so it replaces this connected
            // notice.
            service.notificationManager.notify(
                4100,
                service.buildNotification("芒索斯 VPN", "${connectedMessage}已连接"),
            )
            // Loops from an earlier start are cancelled first, so only one of each loop runs.
            service.trafficJob?.cancel()
            service.monitorJob?.cancel()
            // This locks the same monitor as TrafficQuota's @Synchronized methods. The baseline is
            // set to the current counter, so bytes from before this tunnel are not charged.
            synchronized(TrafficQuota) {
                val trafficPrefs = TrafficQuota.prefs(service)
                TrafficQuota.rollOverIfNewDay(trafficPrefs)
                TrafficQuota.baselineBytes = TrafficQuota.currentUidBytes()
            }
            service.trafficJob = service.scope.launch {
                while (isActive) {
                    val snapshot = TrafficQuota.refresh(service)
                    // At the limit the error state is saved, the notice is replaced, the VPN and
                    // the service stop, and the loop ends.
                    if (snapshot.limited) {
                        Log.w("FenrotixVpnService", "每日 VPN 流量已达上限")
                        RalsaVoConfigStore.saveState(
                            context = service,
                            state = ServiceState.Error,
                            message = "每日 VPN 流量已达上限",
                            node = service.nodeIndex,
                        )
                        service.notificationManager.notify(
                            4100,
                            service.buildNotification("芒索斯 VPN", "每日 VPN 流量已达上限"),
                        )
                        service.stopVpn()
                        service.stopForeground(Service.STOP_FOREGROUND_REMOVE)
                        service.stopSelf()
                        break
                    }
                    delay(1_000L)
                }
            }
            service.monitorJob = service.scope.launch {
                while (isActive) {
                    service.syncTraffic()
                    delay(30_000L)
                }
            }
        }.onFailure { error ->
            service.reportStartFailure(error, nodeIndex)
        }
    }
}
