/*
 * Covers a post's detail page, the favourites list and the user's comments through MainActivity.
 * Each test starts its own API stub from a seed with twelve extra posts and stops it after the
 * test. The stub is created as a field, so it is running before the rule launches the activity.
 * Tests set up favourites and comments by changing the stub's state directly, under a lock on that
 * state. Helpers sign in and open a post, deliver code-control links through onNewIntent, swipe
 * lists until a tag shows and collect the WebViews in the view tree.
 */
package com.fenrotix.game

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import app.download.PageLoadClient
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.api.ApiServer
import stubs.api.Comment
import java.io.File
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

/** Through MainActivity against the API replacement: a post's detail page, favourites, my comments. */
@RunWith(RobolectricTestRunner::class)
class PostDetailFlowTest {
    // started before the activity, whose client reads the replacement's URL
    private val api = ApiServer.start(manyPosts())

    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * JUnit builds a new instance for each test, so each test starts one stub here and stops it.
     */
    @After fun stopApi() = api.stop()

    private fun shown(tag: String) = rule.onAllNodesWithTag(tag, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * Substring match over the merged tree, so a value inside a longer label counts.
     */
    private fun shownText(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    private fun waitFor(tag: String) = rule.waitUntil(10_000) { shown(tag) }

    private fun click(tag: String) = rule.onNodeWithTag(tag, useUnmergedTree = true).performClick()

    /**
     * Waits for the feed, signs in, returns to the home tab and opens the post, ending once its
     * favourite button shows.
     */
    private fun signInAndOpen(postId: Int) {
        rule.waitUntil(20_000) { shown("post-101") }
        click("nav-user")
        rule.onNodeWithTag("login-username").performTextInput("player01")
        rule.onNodeWithTag("login-password").performTextInput("secret123")
        click("login-submit")
        rule.waitUntil(10_000) { !shown("login-submit") }
        click("nav-home")
        waitFor("post-$postId")
        click("post-$postId")
        waitFor("detail-favorite")
    }

    // the user tab's entries as code-control links, handed to the running singleTop activity as Android does
    private fun openFromUserTab(action: String) = rule.runOnUiThread {
        val started = rule.activity.intent
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("sampleapp://control/$action"))
        MainActivity::class.java.getDeclaredMethod("onNewIntent", Intent::class.java).also { it.isAccessible = true }.invoke(rule.activity, link)
        // the rule finds its activity by the intent it started
        rule.activity.intent = started
    }

    // The lists show their load-more button after their last item
    private fun scrollTo(tag: String) = rule.waitUntil(10_000) {
        // The presence check is the loop's result, so it ends as soon as the tag shows; otherwise
        // the first scrollable list gets one more swipe.
        shown(tag).also { if (!it) rule.onAllNodes(hasScrollToIndexAction()).onFirst().performTouchInput { swipeUp() } }
    }

    /**
     * Scrolls the detail's container until the tagged node is in view.
     */
    private fun scrollDetailTo(tag: String) =
        rule.onNodeWithTag("post-detail").performScrollToNode(hasTestTag(tag))

    /**
     * Walks the view tree depth first and collects every WebView; the children of a WebView are
     * not searched.
     */
    private fun webViews(view: View): List<WebView> = when (view) {
        is WebView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { webViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test fun detailShowsResourceCardHtmlBodyAndImagePager() {
        signInAndOpen(101)
        // the card comes from the post's site page, parsed by GameResourceParser
        rule.waitUntil(10_000) { shownText("512 MB") }
        assert(shownText("Windows / 安卓") && shownText("官方中文"))
        scrollDetailTo("inline-image-1-open")
        rule.waitForIdle()
        // single fails unless the page holds exactly one WebView.
        val web = webViews(rule.activity.window.decorView).single()
        val loaded = shadowOf(web).lastLoadDataWithBaseURL
        // The body is loaded as data against a base URL and wrapped in a page that carries a
        // viewport meta tag.
        assert(loaded.baseUrl == "https://content.example/" && "<p>支持存档管理。</p>" in loaded.data && "<meta name=\"viewport\"" in loaded.data)
        // links leave the WebView for the browser, and the page's height is measured once loaded
        assert(shadowOf(web).webViewClient is PageLoadClient && web.settings.javaScriptEnabled)
        // A true result means the client took the link instead of the WebView, and the next
        // started activity shows where it went.
        assert(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://example.org/guide"))
        assert(shadowOf(rule.activity).nextStartedActivity.dataString == "https://example.org/guide")
        click("inline-image-1-open")
        waitFor("image-preview-close")
        // With two images, next goes 1 / 2 to 2 / 2 and then wraps to 1 / 2, while prev from 1 / 2
        // wraps back to 2 / 2.
        rule.waitUntil(20_000) { shownText("1 / 2") }
        click("image-preview-next")
        rule.waitUntil(20_000) { shownText("2 / 2") }
        click("image-preview-next")
        rule.waitUntil(20_000) { shownText("1 / 2") }
        click("image-preview-prev")
        rule.waitUntil(20_000) { shownText("2 / 2") }
        click("image-preview-close")
        rule.waitUntil(20_000) { !shown("image-preview-close") }
    }

    @Test fun favouriteToggleAndFavouritesLoadMore() {
        signInAndOpen(101)
        // The account object is the stub's live state, so its favourites show what the app sent.
        val account = api.state.account("player01")!!
        click("detail-favorite")
        rule.waitUntil(10_000) { synchronized(api.state) { 101 in account.favourites } }
        // twelve newer favourites push the toggled post onto the second page
        synchronized(api.state) { (201..212).forEach { account.favourites[it] = it.toLong() } }
        openFromUserTab("user-favorites")
        waitFor("post-212")
        assert(!shown("post-101"))
        scrollTo("favorites-load-more")
        click("favorites-load-more")
        waitFor("post-101")
        // The load-more button disappears once the last page has loaded.
        rule.waitUntil(20_000) { !shown("favorites-load-more") }
    }

    @Test fun myCommentsLoadMoreAndDeleteOne() {
        val account = api.state.account("player01")!!
        // twenty newer comments push the seed's oldest onto the second page
        synchronized(api.state) {
            (1..20).forEach { api.state.comments += Comment(100 + it, account.id, 103, "评论 $it", 1_765_200_000L + it) }
        }
        val oldest = api.state.comments.first { it.content == "第三章的谜题有点难。" }
        signInAndOpen(101)
        openFromUserTab("user-comments")
        waitFor("comment-120-delete")
        // The oldest comment is not on the first page before load-more.
        assert(!shown("comment-${oldest.id}-delete"))
        scrollTo("comments-load-more")
        click("comments-load-more")
        scrollTo("comment-${oldest.id}-delete")
        click("comment-${oldest.id}-delete")
        rule.waitUntil(10_000) { !shown("comment-${oldest.id}-delete") }
        // Checks that the delete also reached the stub, not only the list.
        assert(synchronized(api.state) { api.state.comments.none { it.id == oldest.id } })
    }

    // The seed's posts and twelve newer ones (201–212), enough for a second page of favourites
    private fun manyPosts(): File {
        val seed = Json.parseToJsonElement(File("stubs/api/seed.json").readText()).jsonObject
        val posts = seed.getValue("posts").jsonArray
        // Ids 201 to 212 copy the second seed post with a new title and a post_time of
        // 1_765_500_000 plus the id.
        val newer = (201..212).map { id ->
            JsonObject(posts[1].jsonObject + mapOf("id" to JsonPrimitive(id), "title" to JsonPrimitive("新作 $id"), "post_time" to JsonPrimitive(1_765_500_000 + id)))
        }
        return File.createTempFile("seed", ".json").apply { writeText(JsonObject(seed + ("posts" to JsonArray(posts + newer))).toString()) }
    }
}
