/*
 * Exercises MainActivity's download screens end to end against a local API server and a file-host
 * server. A RuleChain resource calls start() before the activity and stop() after it. start()
 * writes random files, registers a mogu share and builds four method links. It rewrites the seed
 * so post 101 carries those links, post 102 has none and an unpaid second account exists. Tests
 * sign in through the UI, then use the methods dialog and picker or drive the downloads tab,
 * checking the clipboard, started intents and DownloadStore.
 */
package com.fenrotix.game

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import app.download.AppConstants
import app.download.DownloadStore
import app.download.ProgressDns
import app.download.DownloadUrlResolver
import app.download.StoredDownloadTask
import com.fenrotix.game.data.DownloadDto
import kotlinx.coroutines.runBlocking
import app.download.LinkUtils
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import stubs.api.ApiServer
import stubs.hosts.FileHosts
import java.io.File
import java.nio.file.Files
import kotlin.random.Random

/** The download jobs through MainActivity against the API and file-host replacements: the methods, the picker, the queue. */
// A tall screen: the methods dialog shows all four methods
@Config(qualifiers = "w360dp-h900dp")
@RunWith(RobolectricTestRunner::class)
class DownloadFlowTest {
    /**
     * Applied only through the chain, so start() has run before the activity loads the feed.
     */
    private val rule = createAndroidComposeRule<MainActivity>()
    // The replacements start before the activity, which loads the feed at once
    @get:Rule val chain: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() = start()
        override fun after() = stop()
    }).around(rule)

    /**
     * useUnmergedTree finds tags on children whose semantics merge into a clickable parent.
     */
    private fun shown(tag: String) = rule.onAllNodesWithTag(tag, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * A substring match, so messages with prefixes or counts around the text still match.
     */
    private fun shownText(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    private fun waitFor(tag: String) = rule.waitUntil(10_000) { shown(tag) }

    private fun waitForText(text: String) = rule.waitUntil(10_000) { shownText(text) }

    /**
     * Fails at once if the node is absent, so callers wait for it first.
     */
    private fun click(tag: String) = rule.onNodeWithTag(tag, useUnmergedTree = true).performClick()

    /**
     * Every account uses secret123, because player02 is copied from the first seeded account; the
     * final step returns to the home tab so posts are listed.
     */
    private fun signIn(name: String) {
        waitFor("post-101")
        click("nav-user")
        rule.onNodeWithTag("login-username").performTextInput(name)
        rule.onNodeWithTag("login-password").performTextInput("secret123")
        click("login-submit")
        // The login button disappearing marks the login card as replaced after signing in.
        rule.waitUntil(10_000) { !shown("login-submit") }
        click("nav-home")
    }

    private fun openPost(id: Int) {
        waitFor("post-$id")
        click("post-$id")
        waitFor("detail-download")
    }

    /**
     * player02 is never marked paid, so post 101's button is disabled with 会员专属, while post 102's
     * empty downloads list shows 暂无下载.
     */
    @Test fun downloadButtonStaysGatedForOtherAccounts() {
        signIn("player02")
        openPost(101)
        rule.onNodeWithTag("detail-download").assertIsNotEnabled()
        rule.onNodeWithText("会员专属").assertExists()
        click("top-back")
        openPost(102)
        rule.onNodeWithText("暂无下载").assertExists()
    }

    @Test fun methodsCopyOpenAndResolveIntoThePicker() {
        signIn("player01")
        openPost(101)
        click("detail-download")
        waitFor("download-method-1-copy")
        click("download-method-1-copy")
        waitForText("链接已复制")
        // links[0] belongs to method 1 and links[1] to method 2: copy puts the raw URL on the
        // clipboard, and the browser button starts ACTION_VIEW on it.
        val clipboard = rule.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(links[0], clipboard.primaryClip!!.getItemAt(0).text.toString())
        click("download-method-2-browser")
        val opened = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to links[1], opened.action to opened.dataString)

        // Each host's link resolves into the picker: MediaFire, Google Drive and MoguDrive files
        for ((index, name) in listOf("a.bin", "doc.bin", "save.bin").withIndex()) {
            // The dialog is reopened only when its first method is no longer shown after the
            // picker was cancelled.
            if (!shown("download-method-1-app")) click("detail-download")
            // index + 2 maps a.bin, doc.bin and save.bin to methods 2, 3 and 4.
            waitFor("download-method-${index + 2}-app")
            click("download-method-${index + 2}-app")
            waitForText(name)
            click("parsed-download-cancel")
        }
        // PixelDrain's share: into a folder and back, then two files picked and queued
        click("detail-download")
        waitFor("download-method-1-app")
        click("download-method-1-app")
        waitForText("top.bin")
        // At the share's top, entry 1 is the games folder, so clicking it opens that folder.
        click("parsed-download-entry-1")
        waitForText("b.bin")
        // Back returns to the top level, where top.bin shows again.
        click("parsed-download-back")
        waitForText("top.bin")
        click("parsed-download-entry-1")
        waitForText("b.bin")
        // Inside games, entries 1 and 2 are the two files; both are picked before confirming.
        click("parsed-download-entry-1")
        click("parsed-download-entry-2")
        click("parsed-download-confirm")
        waitForText("已加入下载队列：2 个文件")
        // Only the two picked files are stored; top.bin is never queued.
        assertEquals(listOf("a.bin", "b.bin"), DownloadStore.load(rule.activity).map { it.label }.sorted())
    }

    /**
     * Set by start(), which the chain runs before each test's activity starts.
     */
    private lateinit var api: ApiServer
    private lateinit var hosts: FileHosts
    private lateinit var links: List<String>

    @Test fun downloadsTabRunsPausesResumesOpensAndDeletes() {
        signIn("player01")
        // Resolving the games folder directly gives the two entries that become tasks a and b.
        val games = runBlocking { DownloadUrlResolver().resolve(DownloadDto(url = "${links[0]}/games"), "${links[0]}/games")!! }
        val (a, b) = games.entries.mapIndexed { i, entry ->
            StoredDownloadTask(101, "星之旅人", "", entry.name, entry.url, entry.type, 0L, i + 1L, 0, 0L, 0L)
        }
        // A 300 ms delay per served block keeps the transfers running long enough to be paused.
        hosts.delayPerBlockMillis = 300
        // Both tasks are handed to startDownload directly rather than through the picker.
        listOf(a, b).forEach { AppConstants.startDownload(rule.activity, it, true, true) }
        // The cache key forms part of each task card's tags.
        val (keyA, keyB) = listOf(a, b).map { AppConstants.formatCacheKey(it) }
        click("nav-download")
        waitFor("download-group-101")
        click("download-group-101")
        // The poller starts the first one; pausing the game's downloads holds both
        waitForText("下载中")
        click("download-group-pause-all")
        waitForText("已暂停当前游戏的下载")
        // Waits for three 已暂停 matches: the pause message, which itself contains 已暂停, plus two
        // others.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("已暂停", substring = true).fetchSemanticsNodes().size == 3 }
        // Removes the delay, so task A finishes quickly once resumed.
        hosts.delayPerBlockMillis = 0
        // On a paused task this button resumes it; its open button appearing means the task has
        // finished.
        click("download-task-$keyA-pause")
        waitFor("download-task-$keyA-open")
        // Each card tells how its link is fetched
        assert(shownText("已完成 · ") && shownText("PixelDrain 校验下载"))
        click("download-task-$keyA-open")
        assertEquals(Intent.ACTION_VIEW, shadowOf(rule.activity).nextStartedActivity.action)
        // The finished file's path comes from the stored progress; it is kept to check that it is
        // deleted along with the task.
        val fileA = File(ProgressDns.loadProgress(rule.activity, keyA).path).also { assert(it.isFile) }
        // Deleting B needs confirmation; the wait ends when its card is gone.
        click("download-task-$keyB-delete")
        click("download-delete-confirm")
        rule.waitUntil(10_000) { !shown("download-task-$keyB-delete") }
        click("download-group-back")
        // Clearing all asks first
        click("download-clear-all")
        // Cancelling leaves the group list in place.
        click("download-delete-cancel")
        waitFor("download-group-101")
        click("download-clear-all")
        click("download-delete-confirm")
        waitForText("暂无下载任务")
        // Clearing all empties the store and also deletes the finished task's file.
        assertEquals(0, DownloadStore.load(rule.activity).size)
        // A finished task goes with its file
        assertFalse(fileA.exists())
    }

    private fun start() {
        val root = Files.createTempDirectory("hosts").toFile()
        for (path in listOf("share/top.bin", "share/games/a.bin", "share/games/b.bin", "drive/doc.bin", "mogu/save.bin")) {
            // Each file is 100,000 bytes drawn from a Random seeded by its path's hash, so
            // contents repeat across runs and differ between files.
            File(root, path).apply { parentFile!!.mkdirs() }.writeBytes(Random(path.hashCode()).nextBytes(100_000))
        }
        hosts = FileHosts(root)
        // Registers share id m103 for the mogu folder, which the fourth link opens.
        hosts.moguShare("m103", "mogu")
        // Set before the activity's first load, so its links resolve against the local server.
        System.setProperty(LinkUtils.HOSTS_PROPERTY, hosts.baseUrl)
        val base = hosts.baseUrl
        // Four methods in order: the share folder, a.bin by its id, a file view link for doc.bin,
        // and the mogu share.
        links = listOf(
            "$base/d/share",
            "$base/file/${hosts.idOf("share/games/a.bin")}/a.bin/file",
            "$base/file/d/${hosts.idOf("drive/doc.bin")}/view",
            "$base/s/m103",
        )
        // Post 101's methods point at the replacements, post 102 has none; a second, unpaid account
        val seed = Json.parseToJsonElement(File("stubs/api/seed.json").readText()).jsonObject
        // One method per link, with keys m0 to m3 and labels 方式 1 to 方式 4.
        val downloads = JsonArray(links.mapIndexed { i, url ->
            JsonObject(mapOf("key" to JsonPrimitive("m$i"), "label" to JsonPrimitive("方式 ${i + 1}"), "url" to JsonPrimitive(url)))
        })
        val posts = seed.getValue("posts").jsonArray.map { post ->
            when (post.jsonObject["id"]) {
                JsonPrimitive(101) -> JsonObject(post.jsonObject + ("downloads" to downloads))
                // Post 102 gets an empty downloads list, which the page shows as 暂无下载.
                JsonPrimitive(102) -> JsonObject(post.jsonObject + ("downloads" to JsonArray(emptyList())))
                else -> post
            }
        }
        val account = seed.getValue("accounts").jsonArray[0].jsonObject
        // player02 copies every field of the first account, password included, with a new username
        // and email; only player01 is later marked paid.
        val other = JsonObject(account + mapOf("username" to JsonPrimitive("player02"), "email" to JsonPrimitive("player02@mail.test")))
        val file = File.createTempFile("seed", ".json")
        // Map addition replaces the posts and accounts keys and keeps every other seed key.
        file.writeText(JsonObject(seed + mapOf("posts" to JsonArray(posts), "accounts" to JsonArray(listOf(account, other)))).toString())
        // The API server starts from the written seed.
        api = ApiServer.start(file)
        api.setPaid("player01")
    }

    private fun stop() {
        api.stop()
        hosts.close()
        System.clearProperty(LinkUtils.HOSTS_PROPERTY)
    }
}
