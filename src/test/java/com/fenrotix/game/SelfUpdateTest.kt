/*
 * Drives MainActivity under Robolectric from sign-in, through the user tab's update check, to the
 * download button. One ApiServer serves the whole class and is seeded with an update entry, while
 * FileHosts serves an APK that aapt built; the test then checks that the installer intent points
 * at a file with the same bytes. The second test calls ApkValidator directly and compares its
 * refusal messages. SignedLikeTheApp and signTheApp give the installed app and the downloaded
 * archive the same signer.
 */
package com.fenrotix.game

import android.content.Intent
import android.content.pm.SigningInfo
import android.net.Uri
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import app.download.ApkValidator
import app.download.LinkUtils
import app.download.UpdateInfo
import com.fenrotix.game.data.DownloadDto
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.api.ApiServer
import stubs.api.SeedUpdate
import stubs.hosts.FileHosts
import java.io.File

/** The user tab's update check reads the update post, downloads the APK from PixelDrain, checks it and opens the installer. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SignedLikeTheApp::class, RealSigningInfo::class])
class SelfUpdateTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    @get:Rule val folder = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The unmerged tree still finds tags on nodes that Compose merges into a clickable parent's
     * semantics.
     */
    private fun click(tag: String) = rule.onNodeWithTag(tag, useUnmergedTree = true).performClick()

    /**
     * Returns false rather than failing, so waitUntil can poll it while the text has not appeared
     * yet.
     */
    private fun shownText(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    // Robolectric installs the app unsigned: it gets the signature its releases carry
    @Before fun signTheApp() {
        // JUnit rules wrap @Before, so the activity is already up when this runs, but the signer
        // is still in place before the test body starts a download.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signingInfo =
            SigningInfo(SignedLikeTheApp.appSigner())
    }

    @Test fun theUserTabFindsTheUpdateAndHandsTheCheckedApkToTheInstaller() {
        // The second test shows that 9 is refused as not higher, so 10 is the code that gets past
        // the version check.
        val apk = releaseApk(folder.newFolder("release"), 10, "0.1.0")
        val hosts = FileHosts(apk.parentFile)
        // FileHosts' local address goes under the property LinkUtils names, and the test clears it
        // again at its end.
        System.setProperty(LinkUtils.HOSTS_PROPERTY, hosts.baseUrl)
        val link = DownloadDto("pixeldrain", "PixelDrain", "https://pixeldrain.com/u/${hosts.idOf(apk.name)}")
        // ApiServer answers each request while holding this lock, so the test takes the same lock
        // to swap in the update. The built file's SHA-256 becomes the hash line of the update
        // page.
        synchronized(api.state) { api.state.update = SeedUpdate("0.1.0", listOf("修复存档导入"), listOf(link), LinkUtils.hashFileSha256(apk)) }

        click("nav-user")
        rule.onNodeWithTag("login-username").performTextInput("player01")
        rule.onNodeWithTag("login-password").performTextInput("secret123")
        click("login-submit")
        rule.waitUntil(10_000) { rule.onAllNodesWithTag("login-submit", useUnmergedTree = true).fetchSemanticsNodes().isEmpty() }
        // The user tab's list is the one node with a scroll-to-index action; onNode fails unless
        // exactly one matches.
        val list = rule.onNode(hasScrollToIndexAction())
        list.performScrollToNode(hasTestTag("user-check-update"))
        click("user-check-update")
        rule.waitUntil(10_000) { shownText("发现新版本 0.1.0") }
        list.performScrollToNode(hasTestTag("user-update-download"))
        rule.onNodeWithText("修复存档导入").assertExists()
        // The list runs on under the tab bar: the click goes to the button, wherever it lies
        rule.onNodeWithTag("user-update-download").performSemanticsAction(SemanticsActions.OnClick)

        var installer: Intent? = null
        // nextStartedActivity removes the intent it returns, so the loop polls until the download
        // and its check are done and the app starts an activity.
        rule.waitUntil(20_000) { installer = shadowOf(rule.activity).nextStartedActivity; installer != null }
        assertEquals(ApkInstallActivity::class.java.name, installer!!.component!!.className)
        // apk_source holds a URI string; the file at its path must equal the built APK byte for
        // byte.
        assertArrayEquals(apk.readBytes(), File(Uri.parse(installer!!.getStringExtra("apk_source")).path!!).readBytes())
        hosts.close()
        System.clearProperty(LinkUtils.HOSTS_PROPERTY)
    }

    @Test fun anApkWithAnotherHashOrNoHigherVersionCodeIsRefused() {
        // Gives the validator's exception message, or null when validate passes.
        fun refusal(apk: File, sha256: String) =
            runCatching { ApkValidator(app, UpdateInfo("0.1.0", "", "", "", emptyList(), sha256, ""), apk).validate() }.exceptionOrNull()?.message
        assertEquals("下载的 APK 版本号未升级（9）", refusal(releaseApk(folder.newFolder("old"), 9, "0.1.0"), ""))
        // Code 10 passes the version check, so this refusal comes from the 64-digit hash that
        // differs from the file's.
        assertEquals("更新 APK 校验失败（SHA-256 不一致）", refusal(releaseApk(folder.newFolder("new"), 10, "0.1.0"), "ab".repeat(32)))
    }

    companion object {
        private lateinit var api: ApiServer

        @JvmStatic @BeforeClass fun startApi() { api = ApiServer.start() }

        @JvmStatic @AfterClass fun stopApi() = api.stop()
    }
}
