/*
 * Launches MainActivity with the API address fixed at a free port. In the first two tests nothing
 * listens there at launch, so the splash offers retry and exit; the retry test starts ApiServer
 * partway through and expects the feed to load. For the member test, the chain starts the server
 * and stores a session, a token and a Started VPN state before launch. It then expects a STOP
 * service intent and the session gone.
 */
package com.fenrotix.game

import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.ralsavo.RalsaVoConfigStore
import app.ralsavo.ServiceState
import org.junit.After
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.api.ApiServer
import java.net.ServerSocket

/** The startup check through MainActivity, against the API replacement, its splash, retry and exit, and the VPN gate. */
@RunWith(RobolectricTestRunner::class)
class StartupCheckTest {
    /**
     * Not a rule by itself: the chain below wraps it, so the setup statement runs before the
     * activity launches.
     */
    private val rule = createAndroidComposeRule<MainActivity>()

    // Before the activity starts: the member test has the server up, a stored session and a running VPN
    @get:Rule val chain: RuleChain = RuleChain.outerRule(TestRule { base, description ->
        object : Statement() {
            override fun evaluate() {
                // The setup is chosen by method-name prefix, and only the member test matches it.
                if (description.methodName.startsWith("anUnpaid")) {
                    val server = ApiServer.start(port = port).also { api = it }
                    // An hour-long session for player01, who is not made paid here; ApiServer
                    // accepts it while its expiry lies after now.
                    server.state.sessions["t-player01"] = server.state.account("player01")!!.id to ApiServer.now() + 3600
                    val context = ApplicationProvider.getApplicationContext<Context>()
                    // commit writes synchronously, so the token is stored before base.evaluate
                    // launches the activity.
                    context.getSharedPreferences("fenrotix_auth_fallback", Context.MODE_PRIVATE).edit().putString("token", "t-player01").commit()
                    RalsaVoConfigStore.saveState(context, ServiceState.Started, "")
                }
                base.evaluate()
            }
        }
    }).around(rule)

    private fun shown(tag: String) = rule.onAllNodesWithTag(tag, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * Every test shares the port, so a server left running would answer the next test's startup
     * check.
     */
    @After fun stopApi() {
        api?.stop()
        api = null
    }

    @Test fun theSplashWaitsUntilTheServerAnswersARetry() {
        rule.waitUntil(10_000) { shown("splash-retry") }
        rule.onNodeWithText("本 App 需要科学上网", substring = true).assertExists()
        rule.onNodeWithTag("splash-retry").performClick()
        rule.waitUntil(10_000) { shown("splash-retry") }
        api = ApiServer.start(port = port)
        rule.onNodeWithTag("splash-retry").performClick()
        rule.waitUntil(10_000) { shown("post-101") }
    }

    @Test fun exitCountsDownThenClosesTheApp() {
        rule.waitUntil(10_000) { shown("splash-exit") }
        rule.onNodeWithTag("splash-exit").performClick()
        rule.onNodeWithText("App 将在 5 秒后退出", substring = true).assertExists()
        // Ten seconds covers the five-second countdown asserted above.
        rule.waitUntil(10_000) { rule.activity.isFinishing }
    }

    @Test fun anUnpaidAccountWithTheVpnRunningIsSignedOutBehindTheGate() {
        rule.waitUntil(10_000) { shown("splash-exit") }
        rule.onNodeWithText("本 App 需要科学上网", substring = true).assertExists()
        val stop = shadowOf(rule.activity.application).nextStartedService
        assert(stop.action == "com.fenrotix.game.vpn.STOP")
        // In ApiServer only the logout action removes a session by its token, so this shows that
        // the app signed out.
        assert("t-player01" !in api!!.state.sessions)
    }

    companion object {
        // A port where nothing listens until a test starts the server there
        private val port = ServerSocket(0).use { it.localPort }
        private var api: ApiServer? = null

        @JvmStatic @BeforeClass fun pointTheAppAtThePort() {
            System.setProperty("fenrotix.apiUrl", "http://127.0.0.1:$port${ApiServer.API_PATH}")
        }
    }
}
