/*
 * Drives MainActivity's tabs, code-control links and post feed against the API stub. The class
 * starts the stub once, with the seed's posts plus ten newer ones, so the feed has two pages. The
 * helpers wait on test tags in the unmerged tree, sign in with the stub account and deliver links
 * through the activity's onNewIntent. Each test first waits for the first page's post-101 card,
 * since nothing else can be checked before the feed loads.
 */
package com.fenrotix.game

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.compose.ui.test.performTextInput
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.api.ApiServer
import java.io.File

/** The start jobs through MainActivity against the API replacement: the tabs, code-control, the feed. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Checks presence once, without waiting.
     */
    private fun shown(tag: String) = rule.onAllNodesWithTag(tag, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    private fun waitFor(tag: String) = rule.waitUntil(10_000) { shown(tag) }

    /**
     * Taps at once; it neither scrolls nor waits for the node to become enabled.
     */
    private fun click(tag: String) = rule.onNodeWithTag(tag, useUnmergedTree = true).performClick()

    private fun signIn() {
        click("nav-user")
        rule.onNodeWithTag("login-username").performTextInput("player01")
        rule.onNodeWithTag("login-password").performTextInput("secret123")
        click("login-submit")
        // Sign-in counts as done once the submit button is gone.
        rule.waitUntil(10_000) { !shown("login-submit") }
    }

    // A link as Android hands it to the running singleTop activity; the rule keeps knowing it by its intent
    private fun link(uri: String) = rule.runOnUiThread {
        val started = rule.activity.intent
        MainActivity::class.java.getDeclaredMethod("onNewIntent", Intent::class.java)
            .apply { isAccessible = true }
            .invoke(rule.activity, Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
        rule.activity.intent = started
    }

    @Test fun tabsAndSubRoutesOpenAndTheMemberTabsStayGated() {
        waitFor("post-101")
        signIn()
        // An unpaid account sees the feed in place of the VPN and download tabs
        click("nav-vpn")
        waitFor("post-101")
        // The tab's own controls stay absent while it shows the feed in their place.
        assert(!shown("vpn-app-only"))
        click("nav-download")
        waitFor("post-101")
        assert(!shown("download-clear-all"))
        click("post-101")
        waitFor("detail-favorite")
        click("top-back")
        waitFor("post-101")
        click("nav-user")
        // The favourites link opens a sub-route with a back button while the user tab is already
        // showing.
        link("sampleapp://control/user-favorites")
        waitFor("top-back")
    }

    @Test fun codeControlSearchesTheFeedAndReportsUnknownActions() {
        waitFor("post-101")
        signIn()
        // The search text comes as a query parameter, and the wait needs post-101 shown and
        // post-102 gone, so the search narrows the feed.
        link("sampleapp://control/home-search?text=星")
        rule.waitUntil(10_000) { shown("post-101") && !shown("post-102") }
        link("sampleapp://control/no-such-action")
        // The unknown action is named in the message, which is checked right away without a wait.
        rule.onNodeWithText("未知 code-control：no-such-action").assertExists()
    }

    @Test fun feedFiltersSearchesPagesAndTogglesLayout() {
        waitFor("post-101")
        // Scrolling to the end of the first page loads the second
        val post = SemanticsMatcher("post card") { it.config.getOrNull(SemanticsProperties.TestTag)?.startsWith("post-") == true }
        // The scrollable list is found as the node that can scroll to an index and holds a post
        // card.
        val list = rule.onNode(hasScrollToIndexAction() and hasAnyDescendant(post))
        list.performScrollToKey(102)
        // Each poll swipes up once more, until post-103 from the second page is shown.
        rule.waitUntil(10_000) { list.performTouchInput { swipeUp() }; shown("post-103") }
        click("home-layout-toggle")
        // The grid puts two posts side by side
        rule.waitUntil(10_000) {
            // Cards are grouped by their top edge; any group of exactly two means two posts share
            // a row.
            rule.onAllNodes(post).fetchSemanticsNodes().groupBy { it.boundsInRoot.top }.values.any { it.size == 2 }
        }
        click("home-filter-PC 游戏")
        // post-210 is one of the added posts, whose only tag is 4, and both filters must hide it.
        rule.waitUntil(10_000) { shown("post-103") && !shown("post-210") }
        click("home-filter-汉化")
        rule.waitUntil(10_000) { shown("post-101") && !shown("post-103") && !shown("post-210") }
        click("home-filter-全部")
        waitFor("post-101")
        click("home-search-button")
        rule.onNodeWithTag("home-search-input").performTextInput("雨夜")
        // Submitted with the keyboard's action rather than a button.
        rule.onNodeWithTag("home-search-input").performImeAction()
        rule.waitUntil(10_000) { shown("post-102") && !shown("post-210") }
    }

    companion object {
        private lateinit var api: ApiServer

        // The seed's posts and ten newer ones, so that the feed has a second page
        @JvmStatic @BeforeClass fun startApi() {
            // Read from the stub folder, relative to the test's working directory.
            val seed = Json.parseToJsonElement(File("stubs/api/seed.json").readText()).jsonObject
            val posts = seed.getValue("posts").jsonArray
            // Each added post copies the second seed post and overrides the id (201 to 210), the
            // title, the intro, the post_time (1_765_500_000 plus the index) and the tags, which
            // become just 4.
            val newer = (1..10).map { i ->
                JsonObject(
                    posts[1].jsonObject + mapOf(
                        "id" to JsonPrimitive(200 + i), "title" to JsonPrimitive("新作 $i"), "intro" to JsonPrimitive("新作"),
                        "post_time" to JsonPrimitive(1_765_500_000 + i), "tags" to JsonArray(listOf(JsonPrimitive(4))),
                    ),
                )
            }
            // The merged seed is written to a temp file, and the stub is started with that file.
            val file = File.createTempFile("seed", ".json")
            file.writeText(JsonObject(seed + ("posts" to JsonArray(posts + newer))).toString())
            api = ApiServer.start(file)
        }

        @JvmStatic @AfterClass fun stopApi() = api.stop()
    }
}
