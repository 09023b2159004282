/*
 * Runs the account screens' action classes (login, registration, Patreon binding, email-code
 * recovery, logout and profile edits) against a fresh ApiServer stub, with ANDROID_ID set to
 * device-1. The twelve states in card stand in for the auth card and are handed to each action in
 * the same order, so tests read results back from card: index 0 is the message and index 3 the
 * signed-in user. Many actions launch work into the runBlocking scope, so checks that depend on
 * that work sit in an also block, which runs only after runBlocking has waited for its children.
 */
package app.download

import android.net.Uri
import android.os.Looper
import android.provider.Settings
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import app.api.PatreonAuthClient
import app.api.SessionStore
import com.fenrotix.game.data.UserDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.coroutineScope
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.api.ApiServer

// The account jobs through the app's own action classes against stubs/api
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var server: ApiServer
    private lateinit var session: SessionStore
    private lateinit var client: PatreonAuthClient

    // The auth card's states in the order handleAuthResponse reads them; [2] is the loading flag
    private val card: List<MutableState<*>> = listOf(
        mutableStateOf(""), mutableStateOf(""), mutableStateOf(false), mutableStateOf<UserDto?>(null),
        mutableStateOf(PatreonAuthStatus.Idle), mutableStateOf<PatreonPendingExchange?>(null), mutableStateOf<Uri?>(null),
        mutableStateOf(false), mutableStateOf(""), mutableStateOf(""), mutableStateOf(false), mutableStateOf(""),
    )
    /**
     * These casts tie the getters to the card order; moving a state would make them throw.
     */
    private val message get() = card[0].value as String
    private val user get() = card[3].value as UserDto?

    @Before
    fun start() {
        server = ApiServer.start()
        SessionStore.cachedSession = null
        // Set before the store is built, matching the device-1 code the actions are given.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        session = SessionStore(context)
        // Drops any token left in the store, so each test starts signed out.
        session.clearSession()
        client = PatreonAuthClient(session)
    }

    @After
    fun stop() {
        server.stop()
        // Runs the snapshot apply notice Compose posted for this test's state writes before Robolectric drops it
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Suppress("UNCHECKED_CAST")
    private fun login(name: String, password: String, remember: Boolean) = runBlocking {
        val c = card
        LoginAction(
            c[2] as MutableState<Boolean>, client, "device-1", this, session, context,
            c[0], c[1], c[3], c[4], c[5], c[6], c[7], c[8], c[9], c[10], c[11],
        )(name, password, remember)
    }

    @Suppress("UNCHECKED_CAST")
    private fun sendCode(email: String, purpose: String, token: MutableState<String>, cooldown: androidx.compose.runtime.MutableIntState) = runBlocking {
        // Errors go to the card's message; the returned token and the cooldown are written through
        // the states passed in.
        SendEmailCodeJob(mutableStateOf(false), client, { (card[0] as MutableState<String>).value = it }, {}, "", email, purpose, { token.value = it }, cooldown).run()
        // Returns the six digits that end the stub's newest log line, which is the code it just
        // sent.
        Regex("\\d{6}$").find(server.log.last())!!.value
    }

    @Test
    fun `login remembers or forgets the name and password, shows the server's refusal and honours a device ban`() {
        login("player01", "wrong", remember = true)
        assertEquals("用户名或密码错误", message)
        assertNull(user)
        // With remember on, the password is stored even though the login failed.
        assertEquals("wrong", session.prefs.getString("login_password", null))

        login("player01", "secret123", remember = false)
        assertEquals("player01", user!!.name)
        assertTrue(session.getToken().isNotBlank())
        // With remember off, the stored name is removed again after a successful login.
        assertFalse(session.prefs.contains("login_username"))
        // The loading flag is back to false once the login has finished.
        assertEquals(false, card[2].value)

        // Five wrong passwords from this device lock it; the ban check then stops even a right one
        session.clearSession()
        repeat(5) { login("player01", "wrong", remember = false) }
        login("player01", "secret123", remember = false)
        assertTrue(message, message.startsWith("该设备已被临时封禁"))
        // The banned attempt stores no token.
        assertEquals("", session.getToken())
    }

    @Test
    fun `register checks the name live and the form before it signs the new account in`() = runBlocking {
        val name = mutableStateOf("player01")
        val nameMessage = mutableStateOf("")
        // The check reads the name state and writes its verdict to nameMessage before it returns.
        NameCheckCoroutine(name, client, nameMessage)(this)
        assertEquals("账号已被使用", nameMessage.value)
        name.value = "ab c"
        NameCheckCoroutine(name, client, nameMessage)(this)
        // A name with a space fails the format rule, and a different message is shown than for a
        // taken name.
        assertEquals("账号只能使用 6-30 位英文字母和数字，不允许空格或标点", nameMessage.value)

        val c = card
        val register = RequestAccountRegistration(
            c[2] as MutableState<Boolean>, client, "device-1", this, session, context,
            c[0], c[1], c[3], c[4], c[5], c[6], c[7], c[8], c[9], c[10], c[11],
        )
        val email = mutableStateOf("new@mail")
        val error = mutableStateOf("")
        // In this call codeState carries the email and confirmPassword the alias, as the checks
        // after the block show.
        val submit = AuthSubmitAction(
            LoginMode.Login, actionType = mutableStateOf("register"), nickname = mutableStateOf("newplayer1"),
            confirmPassword = mutableStateOf("新人"), codeState = email, passwordState = mutableStateOf("pass1234"),
            repeatPasswordState = mutableStateOf("pass1234"), errorMessage = error, callback = register,
        )
        submit()
        // The first submit is stopped by the email check, with only the error state set.
        assertEquals("请输入有效邮箱", error.value)
        email.value = "new@mail.test"
        // The second submit passes the form check and launches the registration through register.
        submit()
        // the launched registration ends with runBlocking's children
        Unit
    }.also {
        assertEquals("newplayer1", user!!.name)
        assertEquals("新人", user!!.alias)
        assertTrue(session.getToken().isNotBlank())
    }

    @Test
    fun `Patreon start, its return through the resolver, needs_bind and the bind`() = runBlocking {
        val busy = mutableStateOf(true)
        val error = mutableStateOf("")
        val authUrl = mutableStateOf("")
        PatreonAuthCoroutine(client, busy, error, authUrl)(this)
        // The auth URL must point at the stub's origin and carry the app's return address,
        // form-encoded.
        assertTrue(authUrl.value, authUrl.value.startsWith(server.origin) && "exampleapp%3A%2F%2Fauth" in authUrl.value)

        @Suppress("UNCHECKED_CAST")
        suspend fun deliver(link: String) {
            val c = card
            handleDeepLink(
                mutableStateOf(Uri.parse(link)), client, "device-1", mutableStateOf(null), mutableStateOf(false), mutableStateOf(false),
                mutableStateOf(false), mutableStateOf(false), mutableStateOf(""), session, context,
                c[0] as MutableState<String>, c[1] as MutableState<String>, c[3] as MutableState<UserDto?>,
                c[4] as MutableState<PatreonAuthStatus>, c[5] as MutableState<PatreonPendingExchange?>, c[6] as MutableState<Uri?>,
                c[7] as MutableState<Boolean>, c[8] as MutableState<String>, c[9] as MutableState<String>,
                c[10] as MutableState<Boolean>, c[11] as MutableState<String>,
            )
        }
        // The stand-in's patron has player01's email and is bound to no account: the page asks to bind
        deliver(authUrl.value)
        // The stub's patron shares player01's email, so card 8, 10 and 11 end as "patreon", true
        // and the suggested name player01.
        assertEquals(listOf("patreon", true, "player01"), listOf(card[8].value, card[10].value, card[11].value))

        val c = card
        @Suppress("UNCHECKED_CAST")
        BindAccountHandler(
            c[2] as MutableState<Boolean>, client, "device-1", c[9] as MutableState<String>, this, session, context,
            c[0], c[1], c[3], c[4], c[5], c[6], c[7], c[8], c[10], c[11],
        )("player01", "secret123")
    }.also {
        // After the bind the signed-in user is player01 and is marked as bound.
        assertEquals("player01", user!!.name)
        assertTrue(user!!.patreonBound)
    }

    @Test
    fun `recovery by email code keeps the cooldown and sets the new password`() = runBlocking {
        val token = mutableStateOf("")
        val cooldown = mutableIntStateOf(0)
        val code = sendCode("player01@mail.test", "password_reset", token, cooldown)
        // A successful send starts a 60-second cooldown.
        assertEquals(60, cooldown.intValue)
        // A second send with fresh local states is still refused by the server, so the limit does
        // not depend on the client's cooldown state.
        sendCode("player01@mail.test", "password_reset", mutableStateOf(""), mutableIntStateOf(0))
        assertEquals("发送过于频繁，请稍后再试", message)
        CooldownTicker(cooldown)(this)
        // By the time the ticker returns, the cooldown has gone from 60 to 59.
        assertEquals(59, cooldown.intValue)

        val mode = mutableStateOf("recover")
        val error = mutableStateOf<String?>(null)
        val password = mutableStateOf("newpass1")
        val repeat = mutableStateOf("newpass2")
        // In this call actionType holds the email, account the token, secret the code,
        // confirmPassword the new password and nickname its repeat.
        val recover = AuthSubmitAction(
            LoginMode.Recover, scope = this, loading = mutableStateOf(false), actionType = mutableStateOf("player01@mail.test"),
            account = token, secret = mutableStateOf(code), errorState = error, confirmPassword = password, nickname = repeat,
            callback = {}, client = client, onFinish = { mode.value = it },
        )
        recover()
        // The first submit is refused locally because the two passwords differ.
        assertEquals("两次输入的密码不一致", error.value)
        repeat.value = "newpass1"
        recover()
        Unit
    }.also {
        // Runs after the recovery launched above has finished, so only the new password can work.
        login("player01", "newpass1", remember = false)
        assertEquals("player01", user!!.name)
    }

    @Test
    fun `logout ends the server session and clears the account's states`() = runBlocking {
        login("player01", "secret123", remember = false)
        val old = session.getToken()
        val userState = mutableStateOf<UserDto?>(user)
        val route = mutableStateOf("user")
        val mode = mutableStateOf("patreon")
        // Used here as the logout; it is given the user, route and mode states that it resets.
        FetchAndApplyCoroutine(
            client, session, context, mutableStateOf<String?>(null), mutableStateOf(listOf("home")), userState, mutableStateOf("x"),
            route, mode, mutableStateOf("patreon"), mutableStateOf<Any?>(null), mutableStateOf(true),
        )(this)
        assertEquals("", session.getToken())
        assertNull(userState.value)
        assertEquals("home" to "login", route.value to mode.value)
        // The old token is also gone from the stub's session table, not just from the device.
        assertFalse(old in server.state.sessions)
    }

    @Test
    fun `Patreon and CDK stand-ins refuse, profile, password, email and avatar are saved`() = runBlocking {
        login("player01", "secret123", remember = false)
        val status = mutableStateOf("")
        val count = mutableIntStateOf(0)
        var updated: UserDto? = null
        // On this stub, each of these fails with the not-bound message for an account with nothing
        // bound.
        PatreonSyncTask(client, { updated = it }, count, status)()
        assertEquals("尚未绑定 Patreon", status.value)
        UnbindPatreonCoroutine(client, { updated = it }, count, status)(this)
        assertEquals("尚未绑定 Patreon", status.value)
        PatreonAvatarSyncCoroutine(client, { updated = it }, status)(this)
        assertEquals("尚未绑定 Patreon", status.value)
        coroutineScope { refreshAifadianMembership(this, client, {}, mutableStateOf(false), status) }
        assertEquals("尚未绑定爱发电", status.value)
        val cdk = mutableStateOf("ABCD-EFGH")
        RedeemCdkCoroutine(mutableStateOf(false), status, client, cdk, { updated = it }, count)
        assertEquals("CDK 无效或已被使用" to "ABCD-EFGH", status.value to cdk.value)
        // The failed redeem leaves the code in its field and the count at 0.
        assertEquals(0, count.intValue)
        // 购买 CDK opens the buy page in a browser tab
        val activity = org.robolectric.Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // Index 2 starts a view intent, read back through the activity's shadow.
        ProfileActionLambda(activity, 2)()
        assertEquals("https://afdian.com/a/example", org.robolectric.Shadows.shadowOf(activity).nextStartedActivity.dataString)

        val msg = mutableStateOf<Any?>("")
        SaveProfileCoroutine(mutableStateOf(false), client, mutableStateOf("新名字"), mutableStateOf("player01@mail.test"), mutableStateOf("你好"), { updated = it as UserDto }, msg, null)(this)
        // The message and the returned user's intro both show the save took effect.
        assertEquals("资料已保存" to "你好", msg.value to updated!!.intro)

        val pw = mutableStateOf("another1")
        changePassword(mutableStateOf(false), client, updated!!, pw, mutableStateOf("another1"), { updated = it }, status)
        // After the change the password field is cleared.
        assertEquals("密码已修改" to "", status.value to pw.value)

        val token = mutableStateOf("")
        val code = mutableStateOf(sendCode("player01@mail.test", "verify", token, mutableIntStateOf(0)))
        // Verifies the email with the token and code that sendCode just collected from the stub.
        EmailVerifyTask(mutableStateOf(false), "verify_email", client, "player01@mail.test", token, code, { updated = it }, { status.value = it })()
        assertEquals("邮箱验证成功", status.value)
        assertTrue(updated!!.emailVerified)

        val image = java.io.File(context.cacheDir, "a.jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, 1, 2, 3)) }
        AvatarUploadJob(context, Uri.fromFile(image), client, { updated = it }, status)(this)
        assertEquals("头像已更新", status.value)
        // The stub keeps all six uploaded bytes as the account's avatar.
        assertEquals(6, server.state.account("player01")!!.avatar!!.size)
    }
}
