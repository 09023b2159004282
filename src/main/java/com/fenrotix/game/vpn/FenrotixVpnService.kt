/*
 * Runs a foreground VPN service that starts a RalsaVoRuntime for a chosen node and proxy mode,
 * opens a tun interface and saves the service state through RalsaVoConfigStore and shared
 * preferences. onStartCommand either handles the stop action or launches a start coroutine on an
 * IO scope. That coroutine waits for any earlier start, replaces the old session, then launches a
 * periodic traffic sync job and a quota monitor job. The runner, tunInterface, nodeIndex, mode and
 * the two jobs form the shared session state that stopVpn resets, and the stop action, start
 * failures, an exhausted quota, revocation and destruction all end in stopVpn.
 */
package com.fenrotix.game.vpn

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ServiceInfo
import android.net.VpnService
import android.os.Build
import android.os.ParcelFileDescriptor
import android.util.Log
import androidx.core.app.ServiceCompat
import androidx.core.content.edit
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.ralsavo.NodeRepository
import app.ralsavo.ProxyMode
import app.ralsavo.ServiceState
import app.ralsavo.RalsaVoConfigStore
import app.ralsavo.RalsaVoRuntime
import app.ralsavo.TrafficQuota
import app.ralsavo.TrafficSync
import app.download.ChineseText

class FenrotixVpnService : VpnService() {
    /**
     * SupervisorJob keeps one failing child from cancelling its siblings; the whole scope is
     * cancelled only in onDestroy.
     */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    internal var runner: RalsaVoRuntime? = null
    internal var tunInterface: ParcelFileDescriptor? = null
    /**
     * -1 marks "no node running"; together with mode it lets onStartCommand skip a restart for an
     * unchanged request.
     */
    internal var nodeIndex: Int = -1
    internal var mode: ProxyMode? = null
    internal var trafficJob: Job? = null
    internal var monitorJob: Job? = null
    /**
     * Each new start joins this job before running, so start sessions never overlap.
     */
    private var startJob: Job? = null

    /** Syncs the traffic counters, logging a failure instead of propagating it. */
    suspend fun syncTraffic() {
        runCatching { TrafficSync.sync(this, null) }
            .onFailure { Log.w("FenrotixVpnService", "traffic sync failed: " + it.message.orEmpty()) }
    }

    /**
     * Jobs are cancelled first so the quota monitor cannot fire during teardown. sessionStart is
     * then reset to -1, so a second call records no quota session.
     */
    internal fun stopVpn() {
        trafficJob?.cancel()
        trafficJob = null
        monitorJob?.cancel()
        monitorJob = null
        // Close the running quota session, if any.
        synchronized(TrafficQuota) {
            if (TrafficQuota.sessionStart >= 0L) {
                TrafficQuota.recordSession(this)
            }
            TrafficQuota.sessionStart = -1L
        }
        runner?.stopService()
        runner = null
        nodeIndex = -1
        mode = null
        tunInterface?.close()
        tunInterface = null
    }

    /**
     * Stops the VPN tunnel, clears bookkeeping, and reports a failure state for the given node.
     */
    internal fun reportStartFailure(err: Throwable, nodeIndex: Int) {
        // Prefers the cause's message over the error's own, and falls back to a fixed text when
        // both are blank. For example, IOException("quota exhausted") has no cause, so msg becomes
        // "quota exhausted".
        val msg = (err.cause?.message ?: err.message).orEmpty().ifBlank { "VPN 启动失败" }
        Log.e("FenrotixVpnService", "sing-box start failed for node=$nodeIndex: $msg", err)
        // The Error state is saved before teardown, and no later step overwrites it; onDestroy
        // keeps an Error state.
        RalsaVoConfigStore.saveState(this, ServiceState.Error, msg, nodeIndex)
        stopVpn()
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == "com.fenrotix.game.vpn.STOP") {
            stopVpn()
            RalsaVoConfigStore.saveState(
                this,
                ServiceState.Stopped,
                "VPN 已停止",
            )
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
            return START_NOT_STICKY
        }

        // A null intent or a missing extra gives node 0.
        val newNodeIndex = (intent?.getIntExtra("node_index", 0) ?: 0)
        // A missing or unknown mode string makes valueOf throw, so the mode falls back to Global.
        val newMode = runCatching {
            ProxyMode.valueOf(intent?.getStringExtra("mode") ?: "")
        }.getOrDefault(ProxyMode.Global)

        // Same node and mode already running: keep the active session.
        if (runner != null && nodeIndex == newNodeIndex && mode == newMode) {
            return START_NOT_STICKY
        }

        // Any failure while preparing the session is reported as a start failure.
        try {
            // Tear down any previous session before starting the new one.
            if (runner != null) stopVpn()

            NodeRepository.ensureLoaded(this)
            val nodeName = NodeRepository.nodeName(newNodeIndex)
            val modeLabel = when (newMode) {
                ProxyMode.AppOnly -> "仅限 APP"
                ProxyMode.Global -> "全局模式"
            }

            // Persist the Starting state together with the node and mode.
            applicationContext.getSharedPreferences("fenrotix_ralsavo_state", MODE_PRIVATE).edit {
                putString("status", ServiceState.Starting.name)
                putString("message", "正在启动$modeLabel：$nodeName")
                putInt("node_index", newNodeIndex)
                putString("mode", newMode.name)
            }

            val manager = notificationManager
            manager.createNotificationChannel(
                NotificationChannel(
                    "fenrotix_vpn",
                    ChineseText.transliterate("星桥 VPN"),
                    NotificationManager.IMPORTANCE_LOW
                )
            )
            val connectedText = "正在启动$modeLabel"
            // The special-use type is passed on API 34 and above; 0 is passed on older versions.
            val fgsKind = if (Build.VERSION.SDK_INT >= 34) {
                ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE
            } else {
                0
            }
            // Foreground is entered synchronously, before the start coroutine is launched.
            ServiceCompat.startForeground(
                this,
                4100,
                buildNotification("星桥 VPN", connectedText),
                fgsKind,
            )

            val previousStart = startJob
            startJob = scope.launch {
                // Waits for an earlier start still in progress, then replaces its session.
                previousStart?.join()
                try {
                    // Checked again here because a previous start that was joined above may have
                    // set runner after the check made outside the coroutine.
                    if (runner != null) stopVpn()
                    val runtime = RalsaVoRuntime(this@FenrotixVpnService)
                    runtime.importConfig(NodeRepository.ralsaVoConfigJson(newNodeIndex, newMode, nodeName))
                    runtime.start()
                    // The session fields are assigned only after start() returns, so a failed
                    // import or start leaves them cleared.
                    runner = runtime
                    nodeIndex = newNodeIndex
                    mode = newMode

                    // stopVpn closes and nulls the interface, so a replaced session always builds
                    // a fresh one. The default IPv4 and IPv6 routes send all traffic into the
                    // tunnel.
                    if (tunInterface == null) {
                        val builder = Builder()
                            .setSession("星桥 VPN")
                            .setMtu(1500)
                            .addAddress("172.19.0.1", 30)
                            .addRoute("0.0.0.0", 0)
                            .addRoute("::", 0)
                            .addDnsServer("1.1.1.1")
                            .addDnsServer("8.8.8.8")
                            .setBlocking(false)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            builder.setMetered(false)
                        }
                        // establish() returns null when the app is not prepared for VPN use,
                        // which is reported as a start failure.
                        tunInterface = builder.establish()
                            ?: throw IOException("VPN permission not granted")
                    }
                } catch (err: Throwable) {
                    // Failures inside the coroutine are reported the same way as synchronous ones;
                    // returning skips the Started state and the periodic jobs.
                    reportStartFailure(err, newNodeIndex)
                    return@launch
                }

                RalsaVoConfigStore.saveState(
                    this@FenrotixVpnService,
                    ServiceState.Started,
                    "VPN 已连接 · $modeLabel · $nodeName",
                    newNodeIndex
                )

                trafficJob?.cancel()
                // Syncs once right away, then every 15 seconds until stopVpn or scope cancellation
                // ends the loop.
                trafficJob = scope.launch {
                    syncTraffic()
                    while (true) {
                        delay(15_000)
                        syncTraffic()
                    }
                }

                monitorJob?.cancel()
                // Polls the quota every 1.5 seconds. When consume returns true, the counters are
                // synced once more, then the session is torn down with an Error state.
                monitorJob = scope.launch {
                    while (true) {
                        delay(1_500)

                        if (TrafficQuota.consume(this@FenrotixVpnService)) {
                            syncTraffic()
                            reportStartFailure(IOException("quota exhausted"), newNodeIndex)
                            return@launch
                        }
                    }
                }
            }
        } catch (err: Throwable) {
            // Catches failures in the synchronous part: loading nodes, writing preferences,
            // creating the channel and entering foreground.
            reportStartFailure(err, newNodeIndex)
        }

        return START_NOT_STICKY
    }

    internal fun buildNotification(title: String, content: String): Notification {
        // The channel id must match the one created in onStartCommand.
        val builder = Notification.Builder(this, "fenrotix_vpn")
        builder.setSmallIcon(com.fenrotix.game.R.drawable.ic_stat_vpn)
        builder.setContentTitle(ChineseText.transliterate(title))
        builder.setContentText(ChineseText.transliterate(content))
        builder.setOngoing(true)
        builder.setOnlyAlertOnce(true)
        builder.setVisibility(Notification.VISIBILITY_PRIVATE)
        builder.setCategory(Notification.CATEGORY_SERVICE)
        return builder.build()
    }

    /**
     * The !! throws if the system returns no NotificationManager.
     */
    internal val notificationManager: NotificationManager get() = getSystemService(NotificationManager::class.java)!!

    override fun onDestroy() {
        // The scope is cancelled before stopVpn so that no start or periodic job runs during
        // teardown.
        scope.cancel()
        stopVpn()
        // The state is overwritten with Stopped only when it is Started or Starting.
        if (RalsaVoConfigStore.loadState(this).status in listOf(ServiceState.Started, ServiceState.Starting)) {
            RalsaVoConfigStore.saveState(this, ServiceState.Stopped, "VPN 已停止")
        }
        stopForeground(STOP_FOREGROUND_REMOVE)
        super.onDestroy()
    }

    override fun onRevoke() {
        // Called when the system takes away this app's VPN permission; the service tears down and
        // stops itself.
        stopVpn()
        RalsaVoConfigStore.saveState(this, ServiceState.Stopped, "VPN 已停止")
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
        super.onRevoke()
    }

}
