package app.download

import android.net.Uri
import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient
import app.api.SessionStore
import com.fenrotix.game.data.AuthResponse
import com.fenrotix.game.data.UserDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Starts the Patreon sign-in: the server's authorisation page for the app's return link goes to
 * [authUrl], which the app shows until the user comes back or leaves ([pageShown]).
 */
fun startPatreonAuth(
    session: SessionStore,
    scope: CoroutineScope,
    message: MutableState<String>,
    user: MutableState<UserDto?>,
    loginState: MutableState<String>,
    pageShown: MutableState<Boolean>,
    detailState: MutableState<*>,
    busy: MutableState<Boolean>,
    client: PatreonAuthClient,
    authUrl: MutableState<String>,
) {
    if (busy.value) return
    busy.value = true
    message.value = ""
    scope.launch {
        runCatching { client.startPatreonAuth(AppConstants.PATREON_RETURN_URI) }
            .onSuccess {
                authUrl.value = it
                pageShown.value = true
                loginState.value = "patreon"
            }
            .onFailure { message.value = it.message.orEmpty().ifBlank { "Patreon 授权失败" } }
        busy.value = false
    }
}


/** Where a Patreon sign-in stands between leaving for Patreon and the app's return link. */
enum class PatreonAuthStatus { Idle, Waiting, Exchanging }

/** A return link whose one-time code waits to be exchanged for a session. */
data class PatreonPendingExchange(val code: String, val deviceCode: String)

fun setAuthLoading(loading: MutableState<Boolean>, value: Boolean) {
    loading.value = value
}

fun setAuthDeviceSent(sent: MutableState<Boolean>, value: Boolean) {
    sent.value = value
}

/**
 * A return link that still has to be followed to the server's redirect before its status can be
 * read: the app's return link without a status of its own.
 */
fun isPatreonCallback(uri: Uri): Boolean =
    uri.scheme.equals("exampleapp", ignoreCase = true) && uri.getQueryParameter("status").isNullOrBlank()

/**
 * The end of every sign-in: a session from the server is stored and its user shown with
 * [successMessage]; a refusal shows the server's message (a ban with its end when the account is
 * banned). Either way the Patreon binding in progress is over.
 */
fun handleAuthResponse(
    sessionStore: SessionStore,
    context: android.content.Context,
    authMessage: MutableState<String>,
    authEmailState: MutableState<String>,
    currentUser: MutableState<UserDto?>,
    authStatus: MutableState<PatreonAuthStatus>,
    authPending: MutableState<PatreonPendingExchange?>,
    pendingLink: MutableState<Uri?>,
    patreonBinding: MutableState<Boolean>,
    authProvider: MutableState<String>,
    patreonBindToken: MutableState<String>,
    patreonBindLocalExists: MutableState<Boolean>,
    patreonBindLocalAccount: MutableState<String>,
    response: AuthResponse,
    successMessage: String,
) {
    authStatus.value = PatreonAuthStatus.Idle
    authPending.value = null
    pendingLink.value = null
    patreonBinding.value = false
    val user = response.user
    if (response.code != 1 || response.token.isBlank() || user == null) {
        authMessage.value = when {
            response.banned && response.permanent -> "账号已被永久封禁"
            response.banned -> response.msg.ifBlank { "账号已被封禁" }
            else -> response.msg.ifBlank { "登录失败" }
        }
        return
    }
    sessionStore.prefs.edit()
        .putString("token", response.token)
        .putBoolean("membership_access", user.hasPaidAccess)
        .putLong("membership_expire_at", user.expireAt)
        .apply()
    authProvider.value = ""
    patreonBindToken.value = ""
    patreonBindLocalExists.value = false
    patreonBindLocalAccount.value = ""
    authEmailState.value = user.email
    currentUser.value = user
    authMessage.value = successMessage
}
