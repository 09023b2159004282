/*
 * Shows the user tab's MembershipCard for an account and clicks through its entries. The first
 * test needs no server and records which callback each quick entry fires; the others sign player01
 * in against ApiServer through PatreonAuthClient, store the session in SessionStore.cachedSession
 * and exercise the redeem dialog and the Patreon binding. The session is static, so each signed-in
 * test clears it in finally together with stopping the server.
 */
package app.download

import android.app.Application
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import app.api.PatreonAuthClient
import app.api.Session
import app.api.SessionStore
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import stubs.api.ApiServer
import com.fenrotix.game.data.UserDto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The user tab of an unpaid account: its card and level, the local membership, the quick entries. */
@RunWith(RobolectricTestRunner::class)
class MembershipCardTest {
    private val rule = createComposeRule()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(ComponentActivityHost()).around(rule)
    private val context = ApplicationProvider.getApplicationContext<Application>()

    @Test fun anUnpaidAccountSeesItsLevelAndTheEntries() {
        val opened = mutableListOf<String>()
        val client = PatreonAuthClient(SessionStore(context))
        rule.setContent {
            MembershipCard(
                client, PaddingValues(), UserDto(id = 3, name = "reader", levelName = "普通用户"), UserStats(), false, "", {}, {}, {},
                { opened += "profile" }, { opened += "comments" }, { opened += "favs" }, { opened += "logout" },
            )
        }
        rule.onNodeWithText("会员等级：普通用户").assertExists()
        rule.onNodeWithText("尚未开通").assertExists()
        // The redeem entry exists only once the local membership section is opened.
        rule.onNodeWithTag("user-local-membership-toggle").performClick()
        rule.onNodeWithTag("user-redeem-cdk").assertExists()
        listOf("user-profile", "user-comments", "user-favorites", "user-logout").forEach { tag ->
            rule.onNode(hasScrollAction()).performScrollToNode(hasTestTag(tag))
            rule.onNodeWithTag(tag).performClick()
        }
        // Each entry must fire its own callback, once and in click order.
        assertEquals(listOf("profile", "comments", "favs", "logout"), opened)
    }

    // Signs player01 in against the API replacement and shows its user tab
    private fun signedInTab(server: ApiServer): PatreonAuthClient {
        val client = PatreonAuthClient(SessionStore(context))
        // The login body carries username, password and device_code fields; the reply's token and
        // user id are needed for the cached session.
        val auth = runBlocking { client.login(buildJsonObject { put("username", "player01"); put("password", "secret123"); put("device_code", "d") }) }
        // Setting the static session lets requests made by the card carry the signed-in account.
        SessionStore.cachedSession = Session(auth.token, auth.user!!.id)
        rule.setContent { MembershipCard(client, PaddingValues(), auth.user!!, UserStats(), false, "", {}, {}, {}, {}, {}, {}, {}) }
        return client
    }

    @Test fun theRedeemDialogShowsTheStandInsRefusal() {
        val server = ApiServer.start()
        try {
            signedInTab(server)
            rule.onNodeWithTag("user-local-membership-toggle").performClick()
            rule.onNode(hasScrollAction()).performScrollToNode(hasTestTag("user-redeem-cdk"))
            rule.onNodeWithTag("user-redeem-cdk").performClick()
            rule.onNodeWithTag("cdk-code-input").performTextInput("ABCDE-FGHIJ-KLMNO-PQRST-UVWXY")
            rule.onNodeWithTag("cdk-submit").performClick()
            // The refusal arrives from the server asynchronously, so this waits for the message
            // instead of asserting at once.
            rule.waitUntil(20_000) { rule.onAllNodesWithText("CDK 无效或已被使用").fetchSemanticsNodes().isNotEmpty() }
            // The typed code stays in the field after a refusal.
            rule.onNodeWithTag("cdk-code-input").assertTextContains("ABCDE-FGHIJ-KLMNO-PQRST-UVWXY")
        } finally {
            server.stop()
            // Clearing the static session keeps the signed-in account out of later tests.
            SessionStore.cachedSession = null
        }
    }

    @Test fun thePatreonPanelOpensTheAuthorisationPage() {
        val server = ApiServer.start()
        try {
            signedInTab(server)
            // The Patreon toggle appears only after the card has loaded, so this waits up to 20 s
            // for it.
            rule.waitUntil(20_000) { rule.onAllNodesWithTag("user-patreon-toggle").fetchSemanticsNodes().isNotEmpty() }
            rule.onNode(hasScrollAction()).performScrollToNode(hasTestTag("user-patreon-toggle"))
            rule.onNodeWithTag("user-patreon-toggle").performClick()
            rule.onNode(hasScrollAction()).performScrollToNode(hasTestTag("user-patreon-binding"))
            rule.onNodeWithTag("user-patreon-binding").performClick()
            // The binding opens a browser page by starting an activity, which Robolectric records
            // instead of running.
            rule.waitUntil(20_000) { shadowOf(context).peekNextStartedActivity() != null }
            // The opened URL must point at the authorize path with a state parameter.
            assertTrue(shadowOf(context).nextStartedActivity.dataString!!.contains("/patreon/authorize?state="))
        } finally {
            server.stop()
            SessionStore.cachedSession = null
        }
    }
}
