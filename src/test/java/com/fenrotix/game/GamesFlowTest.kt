/*
 * Exercises the games screen and a game's save management end to end. MainActivityDriver wraps the
 * compose rule with helpers for waiting, for scrolling before a tap, for delivering links and for
 * answering activities started for a result. Each test first stages state and then drives the UI
 * through it. That state can be files in the game's save folder, app-op modes, running processes
 * or the provider's closed set. Before each test the FileProvider root cache is emptied, the
 * bridged game and a second game with the same signatures are installed, and a shared-storage
 * volume is added. After each test the closed set is cleared, and one API stub serves the whole
 * class.
 */
package com.fenrotix.game

import android.app.Activity
import android.app.ActivityManager
import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Process
import android.provider.MediaStore
import android.provider.Settings
import android.webkit.MimeTypeMap
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import app.download.AppConstants
import org.json.JSONObject
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import stubs.api.ApiServer
import stubs.saves.GameSaveProvider
import stubs.saves.GameSaveProvider.Companion.renpySave
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

/** Drives MainActivity as a user does: its tags, the links Android hands it, the pickers' answers. */
class MainActivityDriver(private val rule: AndroidComposeTestRule<*, MainActivity>) {
    /**
     * True when at least one node in the unmerged tree contains the text as a substring, so a
     * label inside a larger merged row still counts; it checks once and never waits.
     */
    fun shown(text: String) = rule.onAllNodesWithText(text, substring = true, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * Tag counterpart of shown, also over the unmerged tree, so tags on children of merged nodes
     * are found.
     */
    fun shownTag(tag: String) = rule.onAllNodesWithTag(tag, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * Polls shown until the text appears; waitUntil fails the test after 20 seconds.
     */
    fun waitText(text: String) = rule.waitUntil(20_000) { shown(text) }

    // The list scrolls to an item (off the screen, or under the bottom bar) before the tap, once it is enabled
    fun click(tag: String) {
        // Each poll retries the scroll, and runCatching swallows the failure while no scrollable
        // ancestor holding the tag exists yet. The loop ends only when a node with the tag is both
        // present and enabled, so a button that is still disabled is not tapped.
        rule.waitUntil(20_000) {
            runCatching { rule.onNode(hasScrollToNodeAction() and hasAnyDescendant(hasTestTag(tag))).performScrollToNode(hasTestTag(tag)) }
            rule.onAllNodes(hasTestTag(tag) and isEnabled(), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
        }
        // onNodeWithTag fails if more than one node carries the tag, so tags tapped here must be
        // unique on screen.
        rule.onNodeWithTag(tag, useUnmergedTree = true).performClick()
    }

    /**
     * Fills the login form with the stub account's credentials and returns once the submit button
     * has left the tree, which is taken as the sign-in being done.
     */
    fun signIn() {
        click("nav-user")
        rule.onNodeWithTag("login-username").performTextInput("player01")
        rule.onNodeWithTag("login-password").performTextInput("secret123")
        click("login-submit")
        rule.waitUntil(20_000) { !shownTag("login-submit") }
    }

    // A link as Android hands it to the running singleTop activity
    fun link(uri: String) = rule.runOnUiThread {
        // The starting intent is saved before the call and restored after it, so the link does not
        // stay as the activity's intent.
        val started = rule.activity.intent
        // onNewIntent is protected, so it is reached through reflection and made accessible before
        // the invoke.
        MainActivity::class.java.getDeclaredMethod("onNewIntent", Intent::class.java)
            .apply { isAccessible = true }
            .invoke(rule.activity, Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
        rule.activity.intent = started
    }

    // The activity started for a result (a picker, a settings page, the consent) answers
    fun answer(data: Intent?, resultCode: Int = Activity.RESULT_OK): Intent {
        // The screen must already have started an activity for result. The result is delivered on
        // the UI thread together with that same intent, so it reaches the request the screen made.
        val started = shadowOf(rule.activity).nextStartedActivityForResult
        rule.runOnUiThread { shadowOf(rule.activity).receiveResult(started.intent, resultCode, data) }
        // Returned so a test can check what the screen asked for, such as the action or the
        // picker's MIME types.
        return started.intent
    }
}

/** The games screen and a game's save management through MainActivity, against the game's provider replacement. */
@RunWith(RobolectricTestRunner::class)
// Tall enough that no tapped item lies under the bottom bar
@Config(qualifiers = "w360dp-h2000dp")
class GamesFlowTest {
    /**
     * Launches MainActivity for each test; the app and saves getters read through it, so they are
     * only valid once the activity is running.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val ui = MainActivityDriver(rule)
    private val app get() = rule.activity.application
    private val pkg = "com.example.lovestory"
    /**
     * Recomputed on every use from the current application, since each test gets a new application
     * and new folders.
     */
    private val saves get() = GameSaveProvider.saveDir(app, pkg)

    @Before fun installGames() {
        // FileProvider caches its roots per authority, and each test has a new cache folder.
        androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        GameSaveProvider.install(app, pkg, "Love Story")
        // The device's shared storage, which Robolectric leaves without a volume
        ShadowEnvironment.addExternalDir("emulated/0")
        // Another game of the same maker, without the save bridge
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            // The second game copies this app's signatures from its package info, so it shares the
            // app's signer but offers no save provider.
            packageName = "com.example.cards"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.cards"; nonLocalizedLabel = "Cards" }
            signatures = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures
        })
    }

    /**
     * The closed set is reached through the class rather than an instance, so it outlives a test;
     * a leftover entry would make the game look offline in the next one.
     */
    @After fun reopenGames() = GameSaveProvider.closed.clear()

    /**
     * Reaches a game's save page as a user does: sign in, open the games tab, expand the game's
     * management and tap its saves entry.
     */
    private fun openSaves() {
        ui.signIn()
        ui.click("nav-games")
        ui.click("game-$pkg-manage")
        ui.click("game-$pkg-saves")
    }

    /**
     * Sets the all-files app-op for this app's uid in the shadow AppOpsManager.
     */
    private fun allFilesAccess(mode: Int) = shadowOf(app.getSystemService(AppOpsManager::class.java))
        .setMode("android:manage_external_storage", Process.myUid(), app.packageName, mode)

    @Test fun gamesAreFilteredLaunchedClosedAndUninstalledAndPermissionsAsked() {
        // Set before anything opens, so the games screen finds the permission missing.
        allFilesAccess(AppOpsManager.MODE_ERRORED)
        // The games tab, for a user not signed in too
        ui.click("nav-games")
        // Both installed games are listed at first; after the filter option one stays, and it is
        // the bridged game whose toggle is tapped next.
        ui.waitText("2 / 2")
        ui.click("installed-games-filter")
        rule.onNodeWithText("可管理存档").performClick()
        ui.waitText("1 / 2")
        ui.click("game-$pkg-toggle")
        // With no process of the game running, the toggle starts the game's activity by explicit
        // component.
        assertEquals(ComponentName(pkg, "$pkg.GameActivity"), shadowOf(app).nextStartedActivity.component)

        // Running, the game is offered to be closed
        val activities = app.getSystemService(ActivityManager::class.java)
        // From here the shadow reports a running process for the game.
        shadowOf(activities).setProcesses(listOf(ActivityManager.RunningAppProcessInfo().apply { processName = pkg; pkgList = arrayOf(pkg) }))
        // Code-control links wait for a signed-in user
        ui.signIn()
        ui.link("sampleapp://control/games")
        ui.waitText("关闭")
        ui.click("game-$pkg-toggle")
        // For a running game, the toggle calls ActivityManager's killBackgroundProcesses, which
        // the shadow records as backgroundPackage.
        assertEquals("已请求关闭游戏", ShadowToast.getTextOfLatestToast())
        assertEquals(pkg, shadowOf(activities).backgroundPackage)

        ui.click("game-$pkg-manage")
        ui.click("game-$pkg-uninstall")
        // Uninstall starts a system page whose data is the package URI.
        assertEquals("package:$pkg", shadowOf(app).nextStartedActivity.dataString)

        // All-files access is missing: its settings page, then the hint to restart
        ui.waitText("需要补充系统权限")
        ui.click("game-permission-all_files")
        // The mode is allowed before the answer, which stands for the user coming back from the
        // settings page with access granted.
        allFilesAccess(AppOpsManager.MODE_ALLOWED)
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, ui.answer(null).action)
        ui.waitText("权限已获取，请重启 App 后生效。")
    }

    @Test fun theBridgeStateShowsAndAClosedGameIsLaunched() {
        // Marked closed before the page opens, so the bridge reports the game as offline.
        GameSaveProvider.closed += pkg
        openSaves()
        ui.waitText("游戏当前不在线")
        ui.click("game-save-initialize")
        // Reopened before the launch is answered, so the state read after the return comes from a
        // live bridge.
        GameSaveProvider.closed -= pkg
        assertEquals(pkg, ui.answer(null).component!!.packageName)
        ui.waitText("协议 2 · 后台 · 1.0 · Ren'Py 8.3.4")
        // Closing it again and refreshing must bring the offline state back, so refresh rereads
        // the bridge.
        GameSaveProvider.closed += pkg
        ui.click("game-save-refresh")
        ui.waitText("游戏当前不在线")
    }

    @Test fun slotsAreListedExportedAndDeleted() {
        // Slot names are page-slot, so 2-5 shows as page 2, slot 5; the modification time is
        // pinned so the shown timestamp can be computed below.
        File(saves, "2-5.save").apply { writeBytes(renpySave("第一章")) }.setLastModified(1_700_000_000_000L)
        File(saves, "auto-1.save").writeBytes(renpySave("auto"))
        openSaves()
        ui.waitText("第 2 页 · 第 5 个")
        // Uses the same pattern and the default locale and time zone, so the expected text matches
        // on any machine.
        val time = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault()).format(1_700_000_000_000L)
        // The size part is formatSize applied to the real file's length, not a fixed string.
        ui.waitText("手动 · ${AppConstants.formatSize(File(saves, "2-5.save").length())} · $time")
        rule.onNodeWithText("第一章").assertExists()
        rule.onNode(androidx.compose.ui.test.hasContentDescription("2-5 存档缩略图"), useUnmergedTree = true).assertExists()

        // The device's media store takes any type into Downloads; Robolectric's only the types it knows
        shadowOf(MimeTypeMap.getSingleton()).apply { clearMappings(); addExtensionMimeTypeMapping("save", "application/vnd.com.example.renpy-save") }
        ui.click("game-save-export-2-5")
        ui.waitText("存档已导出到下载目录")
        // The shadow resolver records every insert; the last one is the export into the Downloads
        // collection under the slot's file name.
        val insert = shadowOf(app.contentResolver).insertStatements.last()
        assertEquals(listOf(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "2-5.save"), listOf(insert.uri, insert.contentValues.getAsString(MediaStore.Downloads.DISPLAY_NAME)))

        // Queued, then polled until the game ran it
        ui.click("game-save-delete-auto-1")
        // Deleting needs the confirmation dialog's button as well.
        ui.click("game-save-delete-confirm")
        ui.waitText("存档已删除")
        rule.waitUntil(20_000) { !ui.shown("自动存档") }
        assertFalse(File(saves, "auto-1.save").exists())
    }

    @Test fun aSaveIsImportedOverTheChosenSlot() {
        // The slot chosen below already holds a save, so the import must warn before it
        // overwrites.
        val slot = File(saves, "2-1.save").apply { writeBytes(renpySave("旧")) }
        val picked = File(app.cacheDir, "mine.save").apply { writeBytes(renpySave("新")) }
        openSaves()
        ui.waitText("第 2 页 · 第 1 个")
        ui.click("game-save-import")
        // The picker is answered with a file URI for the cache copy, and its returned intent shows
        // which MIME types it accepted.
        val picker = ui.answer(Intent().setData(Uri.fromFile(picked)))
        assertEquals("application/vnd.com.example.renpy-save", picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.first())
        // Stepping the page onto the occupied slot brings up the overwrite warning, and the next
        // step leads to a confirmation whose button carries the overwrite label.
        ui.click("game-save-new-slot-page-plus")
        ui.waitText("该位置已有存档，继续导入会覆盖原存档。")
        ui.click("game-save-new-slot-next")
        rule.onNodeWithText("覆盖并导入").assertExists()
        ui.click("game-save-import-confirm")
        ui.waitText("导入成功")
        // Compared byte for byte, and waited for because the write lands after the success
        // message.
        rule.waitUntil(20_000) { slot.readBytes().contentEquals(picked.readBytes()) }
    }

    @Test fun aBackupIsExportedAndRestoredAndAnotherGamesRefused() {
        // One slot and a persistent file make up the state that gets backed up.
        File(saves, "1-1.save").writeBytes(renpySave("one"))
        File(saves, "persistent").writeBytes(byteArrayOf(1, 2, 3))
        val zip = File(app.cacheDir, "backup.zip")
        openSaves()
        ui.waitText("第 1 页 · 第 1 个")
        ui.click("game-save-export-backup")
        // The create-document picker is answered with a file URI, so the ZIP is written into the
        // cache folder.
        ui.answer(Intent().setData(Uri.fromFile(zip)))
        ui.waitText("完整备份已导出为 ZIP")
        // The manifest entry names the package the backup came from, and the refused restore at
        // the end depends on that name.
        assertEquals(pkg, JSONObject(ZipFile(zip).use { String(it.getInputStream(it.getEntry("manifest.json")).readBytes()) }).getString("package_name"))

        // Changed after the backup: a new slot and different persistent bytes that the restore
        // must drop and replace.
        File(saves, "9-9.save").writeBytes(renpySave("later"))
        File(saves, "persistent").writeBytes(byteArrayOf(9))
        ui.click("game-save-restore-backup")
        ui.answer(Intent().setData(Uri.fromFile(zip)))
        // The first two toggleable nodes are the restore dialog's options, and both are switched
        // before confirming.
        rule.onAllNodes(isToggleable()).apply { get(0).performClick(); get(1).performClick() }
        ui.click("game-save-restore-confirm-button")
        // The restore empties the folder first, then writes the backup's slots and persistent
        rule.waitUntil(20_000) { !File(saves, "9-9.save").exists() && File(saves, "persistent").exists() }
        // Waited for separately, because the file can exist before its bytes are the backup's.
        rule.waitUntil(20_000) { File(saves, "persistent").readBytes().contentEquals(byteArrayOf(1, 2, 3)) }

        val other = File(app.cacheDir, "other.zip")
        ZipOutputStream(other.outputStream()).use { out ->
            out.putNextEntry(ZipEntry("manifest.json"))
            // A hand-built backup whose manifest names another package, with a single slot, which
            // the restore must refuse.
            out.write("""{"schema":1,"protocol":2,"package_name":"com.example.other","game_id":"com.example.other","slots":["1-1"]}""".toByteArray())
            out.putNextEntry(ZipEntry("slots/1-1.save"))
            out.write(renpySave("x"))
        }
        ui.click("game-save-restore-backup")
        ui.answer(Intent().setData(Uri.fromFile(other)))
        ui.click("game-save-restore-confirm-button")
        ui.waitText("备份不属于当前游戏")
    }

    companion object {
        private lateinit var api: ApiServer

        @JvmStatic @BeforeClass fun startApi() {
            // One stub server for every test of the class, started before the first activity
            // launches.
            api = ApiServer.start()
        }

        @JvmStatic @AfterClass fun stopApi() = api.stop()
    }
}
