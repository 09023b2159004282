package com.fenrotix.game

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import app.api.SessionStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import stubs.api.ApiServer

/** The account jobs as a user reaches them from MainActivity, against the API replacement. */
@RunWith(RobolectricTestRunner::class)
class AccountFlowTest {
    // Started before the activity, so that the activity's client is built against it
    private val api = ApiServer.start()
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @After fun stop() = api.stop()

    private fun shown(tag: String) = rule.onAllNodesWithTag(tag, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(tag: String) = rule.waitUntil(10_000) { shown(tag) }
    private fun waitForText(text: String) = rule.waitUntil(10_000) { scrollTo(hasText(text, substring = true)); rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    // Without scrolling: a lazy item scrolled out of view loses the answer its remembered state was to show
    private fun waitForShown(text: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    // Lazy lists compose only what is in view: each is scrolled to the node where it holds one
    private fun scrollTo(matcher: SemanticsMatcher) = rule.onAllNodes(hasScrollToIndexAction()).fetchSemanticsNodes().indices.forEach {
        runCatching { rule.onAllNodes(hasScrollToIndexAction())[it].performScrollToNode(matcher) }
    }
    // Into view first where it lies in a lazy list, composed or not yet (the tabs lie in none)
    private fun node(tag: String): SemanticsNodeInteraction {
        if (!shown(tag)) scrollTo(hasTestTag(tag))
        return rule.onNodeWithTag(tag).also { runCatching { it.performScrollTo() } }
    }
    // The click's own action: the user tab's list runs on under the bottom bar, where a touch would land on the bar
    // Again while the list still moves (an item arriving above it recomposes the node away)
    private fun click(tag: String) = rule.waitUntil(10_000) { runCatching { node(tag).performSemanticsAction(SemanticsActions.OnClick) }.isSuccess }
    private fun type(tag: String, text: String) = node(tag).run { performTextClearance(); performTextInput(text) }
    private val prefs get() = SessionStore(app).prefs

    // A link as Android hands it to the running singleTop activity; the rule keeps knowing it by its intent
    private fun link(uri: String) = rule.runOnUiThread {
        val started = rule.activity.intent
        val onNewIntent = MainActivity::class.java.getDeclaredMethod("onNewIntent", Intent::class.java).also { it.isAccessible = true }
        onNewIntent.invoke(rule.activity, Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
        rule.activity.intent = started
    }

    private fun signIn(name: String, password: String, remember: Boolean = false) {
        click("nav-user")
        type("login-username", name)
        type("login-password", password)
        if (remember) click("login-remember")
        click("login-submit")
        // The providers' panels arrive last and move the entries below them
        if (!remember) waitFor("user-aifadian-toggle")
    }

    @Test fun `a wrong password shows the server's answer, the remembered login fills the card again after logout`() {
        signIn("player01", "wrong", remember = true)
        rule.waitUntil(10_000) { rule.onAllNodesWithText("用户名或密码错误").fetchSemanticsNodes().isNotEmpty() }
        type("login-password", "secret123")
        click("login-submit")
        waitFor("user-aifadian-toggle")
        assertEquals("player01" to "secret123", prefs.getString("login_username", null) to prefs.getString("login_password", null))
        val token = prefs.getString("token", "")!!
        click("user-logout")
        waitFor("post-101")
        assertFalse(token in api.state.sessions)
        assertEquals("", prefs.getString("token", ""))
        click("nav-user")
        waitFor("login-username")
        rule.onNodeWithTag("login-username").assertTextContains("player01")
    }

    @Test fun `registration checks the name live, refuses a bad email and signs the new account in`() {
        click("nav-user")
        click("auth-mode-register")
        type("register-username", "player01")
        waitForText("账号已被使用")
        type("register-username", "newplayer1")
        type("register-alias", "新人")
        type("register-email", "new@mail")
        type("register-password", "pass1234")
        type("register-repassword", "pass1234")
        click("register-submit")
        rule.onNodeWithTag("auth-message").assertTextContains("请输入有效邮箱")
        type("register-email", "new@mail.test")
        click("register-submit")
        waitFor("user-local-membership-toggle")
        assertTrue(api.state.account("newplayer1") != null)
    }

    @Test fun `recovery mails a code, counts down and sets the new password`() {
        click("nav-user")
        click("login-recover")
        type("recover-email", "player01@mail.test")
        click("recover-send-code")
        rule.waitUntil(10_000) { api.log.isNotEmpty() }
        rule.onNodeWithTag("recover-send-code").assertIsNotEnabled()
        type("recover-code", Regex("\\d{6}$").find(api.log.last())!!.value)
        type("recover-password", "newpass1")
        type("recover-repassword", "newpass1")
        click("recover-submit")
        waitFor("login-submit")
        type("login-username", "player01")
        type("login-password", "newpass1")
        click("login-submit")
        waitFor("user-local-membership-toggle")
    }

    // The browser's part: the page that [button] opens sends it on to the app's return link
    private fun authorizePatreon(button: String) {
        click(button)
        rule.waitUntil(10_000) { shadowOf(app).peekNextStartedActivity() != null }
        val page = shadowOf(app).nextStartedActivity.dataString!!
        assertTrue(page, page.startsWith(api.origin) && "return_uri=exampleapp%3A%2F%2Fauth" in page)
        link((java.net.URL(page).openConnection() as java.net.HttpURLConnection).apply { instanceFollowRedirects = false }.getHeaderField("Location"))
    }

    // Patreon sign-in of the stand-in's patron, bound to player01 (it has player01's email)
    private fun bindPatreon() {
        click("nav-user")
        authorizePatreon("login-patreon")
        waitFor("patreon-bind-password")
        rule.onNodeWithTag("patreon-bind-username").assertTextContains("player01")
        type("patreon-bind-password", "secret123")
        click("patreon-submit")
        waitFor("user-aifadian-toggle")
    }

    @Test fun `Patreon sign-in binds the account, the bound patron signs in by code, refreshes unpaid and unbinds`() {
        bindPatreon()
        val bindSession = prefs.getString("token", "")
        click("user-patreon-toggle")
        authorizePatreon("user-patreon-binding")
        rule.waitUntil(10_000) { prefs.getString("token", "") != bindSession }
        click("user-patreon-sync")
        waitForShown("Patreon 暂无有效赞助，会员未变更")
        waitForShown("暂无有效会员")
        click("user-patreon-unbind")
        rule.onNode(hasText("解绑") and hasAnyAncestor(isDialog())).performSemanticsAction(SemanticsActions.OnClick)
        waitForShown("已解绑 Patreon")
        assertEquals("", api.state.account("player01")!!.patreon)
    }

    @Test fun `a member sees its level, expiry and traffic, the Aifadian and CDK stand-ins refuse`() {
        api.setPaid("player01")
        signIn("player01", "secret123")
        waitForText("有效期至")
        click("nav-vpn")
        waitForText("VPN 流量使用情况")
        waitForText("赞助用户 20 GB/天")
        click("nav-user")
        click("user-aifadian-toggle")
        click("user-aifadian-binding")
        waitForText("尚未绑定爱发电")
        click("user-local-membership-toggle")
        click("user-buy-cdk")
        assertEquals("https://afdian.com/a/example", shadowOf(app).nextStartedActivity.dataString)
        click("user-redeem-cdk")
        type("cdk-code-input", "ABCDE-FGHIJ")
        click("cdk-submit")
        waitForText("CDK 无效或已被使用")
    }

    @Test fun `the profile is saved and the email verified with a mailed code`() {
        signIn("player01", "secret123")
        click("user-profile")
        type("profile-alias", "新名字")
        type("profile-intro", "你好")
        click("profile-save")
        waitForText("资料已保存")
        click("profile-email-send-code")
        rule.waitUntil(10_000) { api.log.isNotEmpty() }
        type("profile-email-code", Regex("\\d{6}$").find(api.log.last())!!.value)
        click("profile-email-verify")
        waitForText("邮箱验证成功")
        val account = api.state.account("player01")!!
        assertEquals("新名字" to "你好", account.alias to account.intro)
        assertTrue(account.emailVerified)
    }

    @Test fun `the password is changed twice-typed, the picked image becomes the avatar, the Patreon one is missing`() {
        bindPatreon()
        click("user-profile")
        type("profile-new-password", "another1")
        type("profile-confirm-password", "another2")
        click("profile-password-submit")
        waitForText("两次输入的密码不一致")
        type("profile-confirm-password", "another1")
        click("profile-password-submit")
        waitForText("密码已修改")
        assertEquals("another1", api.state.account("player01")!!.password)
        val image = java.io.File(app.cacheDir, "a.jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, 1, 2, 3)) }
        click("profile-upload-avatar")
        val activity = shadowOf(rule.activity)
        val pick = activity.nextStartedActivityForResult
        assertEquals("image/*", pick.intent.type)
        rule.runOnUiThread { activity.receiveResult(pick.intent, android.app.Activity.RESULT_OK, Intent().setData(Uri.fromFile(image))) }
        waitForText("头像已更新")
        assertEquals(6, api.state.account("player01")!!.avatar!!.size)
        click("profile-sync-patreon-avatar")
        waitForText("Patreon 账号没有头像")
    }
}

/** The membership refresh past its expiry in a JVM of its own: its refresh runs on the test clock moved by hand, and a test after it in the same JVM could hang. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class MembershipExpiryFlowTest {
    private val api = ApiServer.start()
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val ui = MainActivityDriver(rule)

    @After fun stop() = api.stop()

    @Test fun `past the membership's expiry the session is refreshed and the card shows the account unpaid`() {
        val expiry = System.currentTimeMillis() / 1000 + 6
        api.setPaid("player01", expireAt = expiry)
        ui.signIn()
        ui.waitText("会员等级：赞助用户")
        // The job waits on the test clock: moved on once the server's time passed the expiry
        while (System.currentTimeMillis() / 1000 <= expiry) Thread.sleep(100)
        rule.mainClock.advanceTimeBy(6_000)
        ui.waitText("会员等级：普通用户")
    }
}
