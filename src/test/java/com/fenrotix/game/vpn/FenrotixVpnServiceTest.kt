/*
 * Starts FenrotixVpnService under Robolectric as the app would. Each test gets a fresh
 * SubscriptionServer for node lists. ShadowVpnBuilder hands out a temp file as the tun, and
 * ShadowUidTraffic lets a test set the app's received byte count. The service reports its progress
 * through RalsaVoConfigStore, so the tests poll that stored state rather than wait on a call.
 * NodeRepository and TrafficQuota keep static state across tests, so setUp and the tests reset the
 * fields they rely on.
 */
package com.fenrotix.game.vpn

import android.content.Intent
import android.net.TrafficStats
import android.net.VpnService
import android.os.Looper
import android.os.ParcelFileDescriptor
import androidx.test.core.app.ApplicationProvider
import app.api.Session
import app.api.SessionStore
import androidx.compose.runtime.mutableStateOf
import app.download.DownloadSubscriptionCoroutine
import app.download.savePreferredMode
import app.ralsavo.NodeRepository
import app.ralsavo.ProxyMode
import app.ralsavo.RalsaVoVpnSnapshot
import app.ralsavo.RalsaVoConfigStore
import app.ralsavo.ServiceState
import app.ralsavo.TrafficQuota
import com.fenrotix.game.data.TrafficSyncResponse
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowVpnService
import stubs.api.ApiServer
import stubs.subscription.SubscriptionServer
import java.io.File
import kotlin.concurrent.thread

// The VPN started as the app starts it: nodes from the subscription replacement, sing-box's
// libbox stand-in, state in the prefs the UI polls.
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FenrotixVpnServiceTest.ShadowVpnBuilder::class, FenrotixVpnServiceTest.ShadowUidTraffic::class])
class FenrotixVpnServiceTest {
    // The app's own byte counters, as the kernel would count them
    @Implements(TrafficStats::class)
    class ShadowUidTraffic {
        companion object {
            @Volatile var rxBytes = 0L

            @JvmStatic @Implementation fun getUidRxBytes(uid: Int): Long = rxBytes
            @JvmStatic @Implementation fun getUidTxBytes(uid: Int): Long = 0L
        }
    }

    // The framework's Builder parses addresses with Android-only calls and asks the system for the
    // tun; here a temp file stands for the tun device.
    @Implements(VpnService.Builder::class)
    class ShadowVpnBuilder {
        @RealObject lateinit var real: VpnService.Builder

        @Implementation fun addAddress(address: String, prefixLength: Int) = real
        @Implementation fun addRoute(address: String, prefixLength: Int) = real
        @Implementation fun addDnsServer(address: String) = real
        /**
         * Opens a new temp file read-write on each call; the first test checks
         * service.tunInterface afterwards.
         */
        @Implementation fun establish(): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File.createTempFile("tun", null), ParcelFileDescriptor.MODE_READ_WRITE)
    }

    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    private lateinit var subscriptions: SubscriptionServer

    @Before
    fun setUp() {
        subscriptions = SubscriptionServer()
        System.setProperty("fenrotix.subscriptionUrl", subscriptions.url)
        // NodeRepository keeps its nodes in a static field, so each test starts with none cached.
        NodeRepository.fallbackNodes = emptyList()
        ShadowVpnService.setPrepareResult(null) // the user has granted VPN consent
    }

    @After
    fun tearDown() {
        subscriptions.close()
        // Runs the snapshot apply notice Compose posted for this test's state writes before Robolectric drops it
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Runs the subscription download to completion on the test thread, leaving the nodes in
     * NodeRepository.
     */
    private fun refreshNodes() = runBlocking { DownloadSubscriptionCoroutine(context).invoke(this) }

    private fun start(nodeIndex: Int, mode: String) =
        start(Intent(context, FenrotixVpnService::class.java).putExtra("node_index", nodeIndex).putExtra("mode", mode))

    private fun start(intent: Intent): FenrotixVpnService {
        // buildService(...).create() runs only onCreate; onStartCommand is called by hand, as the
        // system would after startService.
        val service = Robolectric.buildService(FenrotixVpnService::class.java, intent).create().get()
        service.onStartCommand(intent, 0, 1)
        awaitState { it != ServiceState.Starting }
        return service
    }

    /**
     * Polls the stored state every 20 ms for up to ten seconds and returns quietly at the
     * deadline, so a timeout shows up as the caller's next assertion failing.
     */
    private fun awaitState(done: (ServiceState) -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done(RalsaVoConfigStore.loadState(context).status) && System.currentTimeMillis() < deadline) Thread.sleep(20)
    }

    @Test
    fun appOnlyStartRunsTheChosenNodeAndStopStopsIt() {
        // The panel's "仅限 APP" choice: refresh the nodes, send the start intent, wait for the state
        val result = mutableStateOf<RalsaVoVpnSnapshot?>(null)
        // The panel waits for the result, so it runs on its own thread while this thread acts as
        // the system and starts the service it asks for.
        val panel = thread { runBlocking { savePreferredMode(this, context, ProxyMode.AppOnly, mutableStateOf(false), {}, result) } }
        var intent = shadowOf(context).nextStartedService
        // Polling stops if the panel thread ends without sending an intent; intent!! then fails
        // the test.
        while (intent == null && panel.isAlive) {
            Thread.sleep(20)
            intent = shadowOf(context).nextStartedService
        }
        val service = start(intent!!)
        panel.join()

        assertEquals(ServiceState.Started, result.value!!.status)
        assertTrue(result.value!!.message, result.value!!.message.endsWith("仅限 APP · 日本 HY2"))
        val config = Json.parseToJsonElement(service.runner!!.config).jsonObject
        val outbound = config["outbounds"]!!.jsonArray[0].jsonObject
        assertEquals("hysteria2", outbound["type"]!!.jsonPrimitive.content)
        assertEquals("8443", outbound["server_port"]!!.jsonPrimitive.content)
        val tun = config["inbounds"]!!.jsonArray[0].jsonObject
        // App-only mode limits the tun inbound to this one package.
        assertEquals("com.fenrotix.game", tun["include_package"]!!.jsonArray.single().jsonPrimitive.content)
        assertTrue(service.tunInterface != null)

        // Start id 2 follows the first command's 1. The state is asserted at once, without
        // polling, so STOP must take effect before onStartCommand returns.
        service.onStartCommand(Intent().setAction("com.fenrotix.game.vpn.STOP"), 0, 2)
        assertEquals(ServiceState.Stopped, RalsaVoConfigStore.loadState(context).status)
        assertTrue(service.runner == null && shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun dayTrafficIsReportedAndThePlanLimitStopsTheVpn() {
        val api = ApiServer.start()
        try {
            api.setPaid("player01", level = 4)
            val account = api.state.account("player01")!!
            // A token written by hand into ApiServer's session map, valid for an hour, which
            // SessionStore hands to the service's traffic reports.
            api.state.sessions["vpn-test-token"] = account.id to ApiServer.now() + 3600
            SessionStore.cachedSession = Session("vpn-test-token", account.id)
            TrafficQuota.applyAccount(context, "赞助用户", 0L, account.id)
            refreshNodes()
            // The counter stands at 1,000 before the start, so the meter's baseline is 1,000 and
            // those bytes are never reported.
            ShadowUidTraffic.rxBytes = 1_000L
            start(0, "Global")
            // The monitor has opened the session and the first report brought the plan's limit
            val deadline = System.currentTimeMillis() + 10_000
            while ((TrafficQuota.sessionStart < 0 || TrafficQuota.readSnapshot(context).limitBytes == 0L) &&
                System.currentTimeMillis() < deadline
            ) Thread.sleep(20)
            // 20L shl 30 is 20 × 1,073,741,824 = 21,474,836,480 bytes, the limit expected for
            // level 4.
            assertEquals(20L shl 30, TrafficQuota.readSnapshot(context).limitBytes)

            // Exactly the limit above the baseline: ApiServer marks the day limited once used >=
            // limit, and the service then stops with an error.
            ShadowUidTraffic.rxBytes = 1_000L + (20L shl 30)
            awaitState { it == ServiceState.Error }
            assertEquals("quota exhausted", RalsaVoConfigStore.loadState(context).message)
            // A single (account, day) entry holds exactly the limit, so the 1,000 baseline bytes
            // were left out.
            assertEquals(20L shl 30, api.state.traffic.values.single())
        } finally {
            SessionStore.cachedSession = null
            api.stop()
        }
    }

    @Test
    fun quotaRollsOverByDayAndKeepsBytesCountedDuringASync() {
        TrafficQuota.applyAccount(context, "赞助用户", 1_000L, 7)
        // A stale date with 5,000 bytes used: reading the snapshot must start a new day at zero.
        TrafficQuota.prefs(context).edit().putString("date", "2000-01-01").putLong("used_bytes", 5_000L).commit()
        val today = TrafficQuota.readSnapshot(context)
        assertEquals(0L, today.usedBytes)
        // The snapshot's date has the yyyyMMdd form, so a string comparison orders it by day.
        assertTrue(today.date > "20000101" && !today.limited)

        // Clears the static session so the first consume opens it with 0 as the baseline.
        TrafficQuota.sessionStart = -1L
        ShadowUidTraffic.rxBytes = 0L
        TrafficQuota.consume(context)
        ShadowUidTraffic.rxBytes = 300L
        val sent = TrafficQuota.refresh(context)
        ShadowUidTraffic.rxBytes = 500L
        TrafficQuota.consume(context) // 200 more bytes while the report is on its way
        val reply = TrafficSyncResponse(1, "", sent.date, 10_000L, 20_000L, "赞助用户", false, 0L, 1L)
        // A reply dated another day is ignored, which leaves the 500 bytes counted locally.
        TrafficQuota.applySyncResponse(context, reply.copy(date = "20000101"), sent) // another day: dropped
        assertEquals(500L, TrafficQuota.readSnapshot(context).usedBytes)
        TrafficQuota.applySyncResponse(context, reply, sent)
        val synced = TrafficQuota.readSnapshot(context)
        // The server's 10,000 plus the 200 bytes counted after the report was taken gives 10,200,
        // and those 200 stay unsynced.
        assertEquals(10_200L, synced.usedBytes)
        assertEquals(200L, synced.unsyncedBytes)
        TrafficQuota.recordSession(context)
        TrafficQuota.sessionStart = -1L
    }

    @Test
    fun failedUpstreamRefreshKeepsEveryCachedNodeAndItsPassword() {
        // The first password holds a plus sign, which must not come back as a form-encoded space.
        subscriptions.lists["gotosky"] = listOf("trojan://a+b@127.0.0.1:8445#One", "trojan://c@127.0.0.1:8446#Two")
        refreshNodes()
        // Without gotosky's list the second refresh fails. fallbackNodes is emptied first, so any
        // nodes present afterwards come from the cache.
        subscriptions.lists.remove("gotosky")
        NodeRepository.fallbackNodes = emptyList()
        refreshNodes()
        assertEquals(listOf("One" to "a+b", "Two" to "c"), NodeRepository.fallbackNodes.map { it.name to it.password })
    }

    @Test
    fun malformedNodeListAndRefusedConfigEndInError() {
        // Neither list gives a usable node: one line is not a URI at all and the other uses ss.
        subscriptions.lists["gotosky"] = listOf("这不是节点")
        subscriptions.lists["baipiao"] = listOf("ss://unsupported")
        refreshNodes()
        start(0, "Global")
        assertEquals(ServiceState.Error, RalsaVoConfigStore.loadState(context).status)

        // sing-box refuses a port past 65535, which the subscription parser lets through
        subscriptions.lists["gotosky"] = listOf("trojan://pass@127.0.0.1:70000#bad")
        refreshNodes()
        start(0, "Global")
        val state = RalsaVoConfigStore.loadState(context)
        assertEquals(ServiceState.Error, state.status)
        assertTrue(state.message, "invalid port 70000" in state.message)
    }
}
