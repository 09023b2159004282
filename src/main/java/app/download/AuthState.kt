package app.download

import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient
import app.api.SessionStore
import com.fenrotix.game.data.UserDto
import kotlinx.coroutines.CancellationException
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
            .onFailure { if (it is CancellationException) throw it; message.value = it.message.orEmpty().ifBlank { "Patreon 授权失败" } }
        busy.value = false
    }
}
