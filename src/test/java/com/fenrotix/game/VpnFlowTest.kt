package com.fenrotix.game

import android.app.Notification
import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import app.ralsavo.NodeRepository
import app.ralsavo.TrafficQuota
import com.fenrotix.game.vpn.FenrotixVpnService
import com.fenrotix.game.vpn.FenrotixVpnServiceTest
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVpnService
import stubs.api.ApiServer
import stubs.subscription.SubscriptionServer

/** The vpn tab through MainActivity, against the API, subscription and libbox replacements. */
@RunWith(RobolectricTestRunner::class)
@Config(
    qualifiers = "w360dp-h2000dp",
    shadows = [FenrotixVpnServiceTest.ShadowVpnBuilder::class, FenrotixVpnServiceTest.ShadowUidTraffic::class],
)
class VpnFlowTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val ui = MainActivityDriver(rule)
    private val app get() = rule.activity.application
    private lateinit var subscriptions: SubscriptionServer

    @Before fun startSubscriptions() {
        subscriptions = SubscriptionServer()
        System.setProperty("fenrotix.subscriptionUrl", subscriptions.url)
        NodeRepository.fallbackNodes = emptyList()
        FenrotixVpnServiceTest.ShadowUidTraffic.rxBytes = 0L
        // No meter session is left open by an earlier test's service
        TrafficQuota.sessionStart = -1L
        TrafficQuota.baselineBytes = -1L
    }

    @After fun stopSubscriptions() = subscriptions.close()

    // Android starts the service the app asked for, or hands the intent to the running one
    private fun runRequestedService(running: FenrotixVpnService? = null): FenrotixVpnService {
        var intent: Intent? = null
        rule.waitUntil(20_000) { intent = shadowOf(app).nextStartedService; intent != null }
        val service = running ?: Robolectric.buildService(FenrotixVpnService::class.java, intent).create().get()
        service.onStartCommand(intent, 0, 1)
        return service
    }

    // A member signed in on the vpn tab, who gives the VPN consent when asked
    private fun openVpnTab() {
        api.setPaid("player01")
        ui.signIn()
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.PREPARE"))
        ui.click("nav-vpn")
    }

    @Test fun bothModesStartAfterTheConsentOnTheFastestNodeAndTheStopButtonAndARevokedConsentStop() {
        openVpnTab()
        ui.click("vpn-app-only")
        ShadowVpnService.setPrepareResult(null)
        ui.answer(null)
        val service = runRequestedService()
        // No candidate answers a probe through the stand-in, so the upstream list's first node leads
        ui.waitText("VPN 已连接 · 仅限 APP · 日本 HY2")
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("星桥 VPN", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(setOf("gotosky", "baipiao"), subscriptions.requests.toSet())

        // The stop button sends the service its STOP intent and waits until it has stopped
        ui.click("vpn-stop")
        runRequestedService(service)
        ui.waitText("VPN 已停止")

        // No candidate answered, so the day's refresh counts as failed and the next start fetches again
        ui.click("vpn-global")
        runRequestedService(service)
        ui.waitText("VPN 已连接 · 全局模式 · 日本 HY2")
        assertEquals(4, subscriptions.requests.size)

        service.onRevoke()
        ui.waitText("VPN 已停止")
        assertTrue(shadowOf(service).isForegroundStopped)
    }

    @Test fun trafficIsSyncedAndThePlanLimitStopsTheVpn() {
        openVpnTab()
        FenrotixVpnServiceTest.ShadowUidTraffic.rxBytes = 1_000L
        ShadowVpnService.setPrepareResult(null)
        ui.click("vpn-global")
        runRequestedService()
        ui.waitText("VPN 已连接 · 全局模式")
        // The first report brings the plan's limit; the service's meter has opened its session
        ui.waitText("赞助用户")
        rule.waitUntil(20_000) { TrafficQuota.baselineBytes == 1_000L }

        FenrotixVpnServiceTest.ShadowUidTraffic.rxBytes = 1_000L + (20L shl 30)
        ui.waitText("quota exhausted")
        ui.waitText("每日 VPN 流量已达上限")
        assertEquals(20L shl 30, api.state.traffic.values.single())
    }

    companion object {
        private lateinit var api: ApiServer

        // Before the activity, whose client takes the API's address when it is made
        @JvmStatic @BeforeClass fun startApi() {
            api = ApiServer.start()
        }

        @JvmStatic @AfterClass fun stopApi() = api.stop()
    }
}
