/*
 * Checks that control links delivered to MainActivity drive the detail page's download commands as
 * taps would. A RuleChain runs an ExternalResource around the compose rule, so the file-host
 * server and the re-seeded API server exist before the activity starts and are torn down after it.
 * The test follows a share through the picker, queues two files, then compares the stored queue
 * with a fresh resolution of the same folder. It ends with the copy, favourite and
 * install-permission commands.
 */
package com.fenrotix.game

import android.content.ClipboardManager
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import app.download.DownloadStore
import app.download.DownloadUrlResolver
import app.download.LinkUtils
import com.fenrotix.game.data.DownloadDto
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.api.ApiServer
import stubs.hosts.FileHosts
import java.io.File
import java.nio.file.Files

/** The detail page's code-control commands: code-control links open the methods dialog and the picker, pick, queue, copy and favourite; the downloads tab's 安装权限. */
@Config(qualifiers = "w360dp-h900dp")
@RunWith(RobolectricTestRunner::class)
class CodeControlDownloadTest {
    private val rule = createAndroidComposeRule<MainActivity>()
    private val ui = MainActivityDriver(rule)
    private lateinit var api: ApiServer
    private lateinit var hosts: FileHosts

    // Post 101's one method is a PixelDrain share on the file-host replacement; the account is paid
    @get:Rule val chain: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            val root = Files.createTempDirectory("hosts").toFile()
            // Three 1000-byte files: one at the share's top and two in its games folder, which
            // become the picker's entries.
            listOf("share/top.bin", "share/games/a.bin", "share/games/b.bin").forEach {
                File(root, it).apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(1000))
            }
            hosts = FileHosts(root)
            // Set before the activity starts, so its links resolve against the local server.
            System.setProperty(LinkUtils.HOSTS_PROPERTY, hosts.baseUrl)
            // The seed is read relative to the directory the tests run in.
            val seed = Json.parseToJsonElement(File("stubs/api/seed.json").readText()).jsonObject
            val method = JsonObject(mapOf("key" to JsonPrimitive("m0"), "label" to JsonPrimitive("方式 1"), "url" to JsonPrimitive("${hosts.baseUrl}/d/share")))
            val posts = seed.getValue("posts").jsonArray.map {
                // Only post 101's downloads are replaced, with the single method pointing at the
                // share; every other post passes through unchanged.
                if (it.jsonObject["id"] == JsonPrimitive(101)) JsonObject(it.jsonObject + ("downloads" to JsonArray(listOf(method)))) else it
            }
            // The changed seed is written to a temp file, and the API server starts from it.
            api = ApiServer.start(File.createTempFile("seed", ".json").apply { writeText(JsonObject(seed + ("posts" to JsonArray(posts))).toString()) })
            api.setPaid("player01")
        }

        // Runs after the activity has gone, since the resource wraps the compose rule.
        override fun after() {
            api.stop()
            hosts.close()
            System.clearProperty(LinkUtils.HOSTS_PROPERTY)
        }
    }).around(rule)

    @Test fun downloadLinksOpenTheMethodsAndPickAndQueueFiles() {
        ui.signIn()
        ui.link("sampleapp://control/detail-download?postId=101")
        // Allows up to 20 s for the methods dialog to show the first method's app button.
        rule.waitUntil(20_000) { ui.shownTag("download-method-1-app") }
        // 应用 by link: the share's top folder, folders first; then into "games", both files picked
        ui.link("sampleapp://control/download-method-1-app")
        ui.waitText("top.bin")
        // At the top level, entry 1 is the games folder, so this opens it; inside it, entries 1
        // and 2 are the two files, picked one after the other.
        ui.link("sampleapp://control/parsed-download-entry-1-open")
        ui.waitText("b.bin")
        ui.link("sampleapp://control/parsed-download-entry-1")
        ui.waitText("已选择 1 个文件")
        ui.link("sampleapp://control/parsed-download-entry-2")
        ui.waitText("已选择 2 个文件")
        ui.link("sampleapp://control/parsed-download-confirm")
        ui.waitText("已加入下载队列：2 个文件")
        // The same button by its control id, with no post named: the page's post
        ui.link("sampleapp://control/control-id?target=download-method-1-app")
        ui.waitText("top.bin")
        // The same folder resolved directly, outside the UI, gives the expected names and URLs.
        val games = runBlocking { DownloadUrlResolver().resolve(DownloadDto(url = "${hosts.baseUrl}/d/share/games"), "${hosts.baseUrl}/d/share/games")!! }
        // Both sides are sorted by name, so queue order does not matter; the store must hold
        // exactly the two picked files.
        assertEquals(games.entries.map { it.name to it.url }.sortedBy { it.first }, DownloadStore.load(rule.activity).map { it.label to it.url }.sortedBy { it.first })
        // The page's other commands: copy a method's link, toggle the favourite
        val clipboard = rule.activity.getSystemService(ClipboardManager::class.java)!!
        ui.link("sampleapp://control/download-method-1-copy")
        // The copy command puts the method's URL on the clipboard unchanged.
        rule.waitUntil(20_000) { clipboard.primaryClip?.getItemAt(0)?.text == "${hosts.baseUrl}/d/share" }
        ui.link("sampleapp://control/detail-favorite?postId=101")
        // Server state is read inside synchronized(api.state) until the favourite is recorded for
        // player01.
        rule.waitUntil(20_000) { synchronized(api.state) { 101 in api.state.account("player01")!!.favourites } }

        ui.click("nav-download")
        ui.click("download-install-permission")
        val started = shadowOf(rule.activity).nextStartedActivity
        // The 安装权限 button starts ApkInstallActivity with permission_only set.
        assertEquals(ApkInstallActivity::class.java.name to true, started.component!!.className to started.getBooleanExtra("permission_only", false))
    }
}
