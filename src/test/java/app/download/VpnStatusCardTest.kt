/*
 * Renders VpnStatusCard against RalsaVoConfigStore's stored service state, with a consent callback
 * that records the intent it is handed and answers refused. Picking a mode while consent is needed
 * must only ask, storing and starting nothing, and the card must then follow state written to the
 * store, showing connected with the mode label once the service reports started.
 */
package app.download

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.api.PatreonAuthClient
import app.api.SessionStore
import app.ralsavo.RalsaVoConfigStore
import app.ralsavo.ServiceState
import com.fenrotix.game.data.UserDto
import kotlinx.coroutines.CompletableDeferred
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowVpnService

/** The vpn tab asks for the VPN consent before a mode starts and shows the service's state. */
@RunWith(RobolectricTestRunner::class)
class VpnStatusCardTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val rule = createComposeRule()

    @get:Rule val chain: RuleChain = RuleChain.outerRule(ComponentActivityHost()).around(rule)

    @Test fun aModeWaitsForTheConsentAndTheCardFollowsTheService() {
        // Starts from a stored stopped state so the card first shows the stopped text.
        RalsaVoConfigStore.saveState(context, ServiceState.Stopped, "VPN 已停止")
        // A non-null prepare result means consent is still needed, so picking a mode has to ask
        // first.
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.PREPARE"))
        val asked = mutableListOf<Intent>()
        val client = PatreonAuthClient(SessionStore(context))
        // The consent lambda records each intent and returns a deferred already completed with
        // false, a refusal.
        rule.setContent { VpnStatusCard(client, UserDto(), PaddingValues()) { asked += it; CompletableDeferred(false) } }

        rule.onNodeWithText("VPN 已停止").assertExists()
        rule.onNodeWithTag("vpn-app-only").performClick()
        rule.waitForIdle()
        // Refused: the mode was asked for with the consent, and nothing was stored or started
        assertEquals("AppOnly", asked.single().getStringExtra("mode"))
        // A refused consent leaves no preferred mode stored.
        assertNull(prefs().getString("preferred_mode", null))

        // commit writes synchronously, so the mode is stored before the started state is saved.
        prefs().edit().putString("mode", "AppOnly").commit()
        RalsaVoConfigStore.saveState(context, ServiceState.Started, "已连接", 0)
        // The card catches the state change within 3 s and labels the connection with the stored
        // mode.
        rule.waitUntil(3_000) { runCatching { rule.onNodeWithText("VPN 已连接 · 仅限 APP", substring = true).assertExists() }.isSuccess }
    }

    private fun prefs() = context.getSharedPreferences("fenrotix_ralsavo_state", Context.MODE_PRIVATE)
}
