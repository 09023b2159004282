package app.download

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import app.api.AifadianSyncMembershipCall
import app.api.DeviceStatusRequest
import app.api.PatreonAuthClient
import app.api.SessionStore
import app.ralsavo.clientInfo
import com.fenrotix.game.data.AuthResponse
import com.fenrotix.game.data.DeviceStatusResponse
import com.fenrotix.game.data.MembershipProviderDto
import com.fenrotix.game.data.UserDto
import com.fenrotix.game.data.UserResponse
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject

/** What the sign-up forms (register, register and bind Patreon) submit. */
data class NewAccountRequest(
    val username: String,
    val alias: String,
    val email: String,
    val password: String,
    val repassword: String,
)

/** Which form AuthSubmitAction serves: the account forms (register, bind) or password recovery. */
enum class LoginMode { Login, Recover }

enum class PatreonAuthStatus { Idle }

/** A Patreon code still to be exchanged for a session. */
class PatreonPendingExchange

fun isValidEmail(email: String): Boolean = android.util.Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()

/** The first problem of a sign-up form, or null when it may be sent; the texts are the app's own. */
fun validateAccount(request: NewAccountRequest): String? = when {
    !Pattern.compile("^[A-Za-z0-9]{6,30}$").matcher(request.username).matches() ->
        "账号只能使用 6-30 位英文字母和数字，不允许空格或标点"
    request.alias.length > 50 -> "昵称不能超过 50 个字符"
    !isValidEmail(request.email) -> "请输入有效邮箱"
    request.password.length !in 6..64 -> "密码长度需为 6-64 位"
    request.password != request.repassword -> "两次输入的密码不一致"
    else -> null
}

/** A Patreon return that is still a web page (the site's callback) and must be followed to the app's link. */
fun isPatreonCallback(uri: Uri): Boolean = uri.scheme.orEmpty().lowercase() in setOf("http", "https")

/** The latest membership expiry of any platform, in epoch seconds; 0 when none is set. */
fun getLatestExpiry(user: UserDto): Long = maxOf(user.expireAt, user.localExpireAt, user.aifadianExpireAt)

fun showToastMessage(context: Context, messageState: MutableState<*>, message: String) {
    @Suppress("UNCHECKED_CAST")
    (messageState as MutableState<String>).value = message
    // Requests may resume off the main thread (Compose's test clock does so); a toast needs the main looper
    android.os.Handler(android.os.Looper.getMainLooper()).post { Toast.makeText(context, message, Toast.LENGTH_SHORT).show() }
}

/** The text shown for a banned device, or null when it is not banned. */
fun banMessage(banned: Boolean, permanent: Boolean, banUntil: Long): String? = when {
    !banned -> null
    permanent -> "该设备已被永久封禁"
    else -> "该设备已被临时封禁，请于 " + SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(banUntil * 1000)) + " 后重试"
}

/**
 * Applies a login answer: a session (token and user) is stored and the Patreon link states are
 * cleared; otherwise the ban or the server's message is shown. The states are the auth card's:
 * message, email, user, Patreon status, pending exchange, WebView link, binding flag, provider,
 * bind token, bind local-exists flag, bind local account.
 */
@Suppress("UNCHECKED_CAST")
fun handleAuthResponse(
    sessionStore: SessionStore,
    context: Context,
    fallbackMessageState: MutableState<*>,
    authTokenState: MutableState<*>,
    messageState: MutableState<*>,
    userUpdateState: MutableState<*>,
    userState: MutableState<*>,
    tierState: MutableState<*>,
    checkingState: MutableState<*>,
    expireState: MutableState<*>,
    showDurationDialogState: MutableState<*>,
    dialogCloseState: MutableState<*>,
    accountState: MutableState<*>,
    response: AuthResponse,
    loginType: String,
) {
    val user = response.user
    if (response.code != 1 || response.token.isBlank() || user == null) {
        (fallbackMessageState as MutableState<String>).value =
            banMessage(response.banned, response.permanent, response.banUntil)?.let { response.msg.ifBlank { it } }
                ?: response.msg.ifBlank { "登录失败" }
        return
    }
    sessionStore.prefs.edit().putString("token", response.token).apply()
    (messageState as MutableState<UserDto?>).value = user
    (authTokenState as MutableState<String>).value = ""
    (userUpdateState as MutableState<PatreonAuthStatus>).value = PatreonAuthStatus.Idle
    (userState as MutableState<PatreonPendingExchange?>).value = null
    (tierState as MutableState<Uri?>).value = null
    (checkingState as MutableState<Boolean>).value = false
    (expireState as MutableState<String>).value = ""
    (showDurationDialogState as MutableState<String>).value = ""
    (dialogCloseState as MutableState<Boolean>).value = false
    (accountState as MutableState<String>).value = ""
    showToastMessage(context, fallbackMessageState, loginType)
}

/**
 * Runs one account request ([bindFunc]: login, bind, register) as a LoginJob. The third state is the
 * loading flag; the others go to handleAuthResponse in order.
 */
fun sessionIssuerPro(
    scope: CoroutineScope,
    sessionStore: SessionStore,
    context: Context,
    s1: MutableState<*>, s2: MutableState<*>, loading: MutableState<*>, s4: MutableState<*>, s5: MutableState<*>,
    s6: MutableState<*>, s7: MutableState<*>, s8: MutableState<*>, s9: MutableState<*>, s10: MutableState<*>,
    s11: MutableState<*>, s12: MutableState<*>,
    successMsg: String,
    failMsg: String,
    bindFunc: suspend () -> Any?,
) {
    @Suppress("UNCHECKED_CAST")
    scope.launch {
        LoginJob(context, sessionStore, s1, s2, s4, s5, s6, s7, s8, s9, s10, s11, s12, loading as MutableState<Boolean>, bindFunc, successMsg, failMsg).run()
    }
}

/**
 * Asks the server whether this device is banned before the request is sent; a banned device sees
 * why and sends nothing. An unanswered check lets the request go (the server checks again).
 */
@Suppress("UNCHECKED_CAST")
fun startDeviceBanCheck(
    coroutineScope: CoroutineScope,
    navController: SessionStore,
    context: Context,
    nameState: MutableState<*>, passwordState: MutableState<*>, pendingState: MutableState<*>,
    errorState: MutableState<*>, loadingState: MutableState<*>, successState: MutableState<*>,
    dialogState: MutableState<*>, resultState: MutableState<*>, hintState: MutableState<*>,
    bindState: MutableState<*>, buttonState: MutableState<*>, textState: MutableState<*>,
    successMsg: String,
    failMsg: String,
    bindFunc: suspend () -> Any?,
) {
    coroutineScope.launch {
        val status = try {
            val params = mapOf("device_code" to clientInfo(context))
            withContext(Dispatchers.IO, DeviceStatusRequest(PatreonAuthClient(navController), params, null) as suspend CoroutineScope.() -> DeviceStatusResponse)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
        val ban = status?.let { banMessage(it.banned, it.permanent, it.banUntil) }
        if (ban != null) {
            (nameState as MutableState<String>).value = ban
            (pendingState as MutableState<Boolean>).value = false
            return@launch
        }
        sessionIssuerPro(
            this, navController, context, nameState, passwordState, pendingState, errorState, loadingState, successState,
            dialogState, resultState, hintState, bindState, buttonState, textState, successMsg, failMsg, bindFunc,
        )
    }
}

/**
 * Signs out on this device: the stored session ends, the user and the auth card's Patreon states are
 * cleared, the card is back at login and the home tab shows (the callers' state order).
 */
@Suppress("UNCHECKED_CAST")
fun resetLoginState(
    context: Context,
    sessionStore: SessionStore,
    navHistory: MutableState<*>,
    navBack: MutableState<*>,
    user: MutableState<*>,
    message: MutableState<*>,
    route: MutableState<*>,
    loginState: MutableState<*>,
    patreonState: MutableState<*>,
    patreonPending: MutableState<*>,
    patreonFlag: MutableState<*>,
) {
    sessionStore.clearSession()
    (user as MutableState<UserDto?>).value = null
    (message as MutableState<String>).value = ""
    (loginState as MutableState<String>).value = "login"
    (patreonState as MutableState<String>).value = ""
    (patreonPending as MutableState<Any?>).value = null
    (patreonFlag as MutableState<Boolean>).value = false
    openTab("home", route as MutableState<String>, navHistory as MutableState<String?>, navBack as MutableState<List<String>>)
}

/** Sets a new password with the emailed code; on success the form is emptied and the card returns to login. */
class ResetPasswordTask(
    private val loading: MutableState<Boolean>,
    private val client: PatreonAuthClient,
    private val email: MutableState<String>,
    private val emailToken: MutableState<String>,
    private val code: MutableState<String>,
    private val password: MutableState<String>,
    private val repassword: MutableState<String>,
    private val onAccount: (NewAccountRequest) -> Unit,
    private val onMode: (String) -> Unit,
    private val message: MutableState<String?>,
) {
    suspend fun run() {
        loading.value = true
        runCatching {
            client.resetPassword(email.value.trim(), emailToken.value, code.value.trim(), password.value, repassword.value)
        }.onSuccess { response ->
            if (response.code == 1) {
                emailToken.value = ""
                code.value = ""
                password.value = ""
                repassword.value = ""
                onMode("login")
            }
            message.value = response.msg.ifBlank { if (response.code == 1) "密码已重置" else "密码重置失败" }
        }.onFailure {
            if (it is CancellationException) throw it
            message.value = it.message.orEmpty().ifBlank { "密码重置失败" }
        }
        loading.value = false
    }
}

/** Binds (or binds again) the Aifadian sponsorship: the server looks it up for this account. */
fun startAifadianBinding(
    provider: MembershipProviderDto,
    scope: CoroutineScope,
    repository: PatreonAuthClient,
    onMessage: (String) -> Unit,
    busy: MutableState<Boolean>,
    statusText: MutableState<String>,
) = syncAifadian(scope, repository, onMessage, busy, statusText, if (provider.bound) "爱发电已重新绑定" else "爱发电已绑定")

fun refreshAifadianMembership(
    scope: CoroutineScope,
    repository: PatreonAuthClient,
    onMessage: (String) -> Unit,
    busy: MutableState<Boolean>,
    statusText: MutableState<String>,
) = syncAifadian(scope, repository, onMessage, busy, statusText, "爱发电会员已刷新")

// aifadian_sync_membership; its answer (or the failure) is shown in statusText and handed to onMessage
private fun syncAifadian(
    scope: CoroutineScope,
    repository: PatreonAuthClient,
    onMessage: (String) -> Unit,
    busy: MutableState<Boolean>,
    statusText: MutableState<String>,
    done: String,
) {
    if (busy.value) return
    busy.value = true
    scope.launch {
        val text = try {
            @Suppress("UNCHECKED_CAST")
            val response = withContext(Dispatchers.IO, AifadianSyncMembershipCall(repository, buildJsonObject { }, null) as suspend CoroutineScope.() -> UserResponse)
            if (response.code == 1) response.msg.ifBlank { done } else response.msg.ifBlank { "爱发电同步失败" }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            e.message.orEmpty().ifBlank { "爱发电同步失败" }
        }
        statusText.value = text
        onMessage(text)
        busy.value = false
    }
}
