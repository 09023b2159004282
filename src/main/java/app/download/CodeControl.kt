package app.download

import android.content.Context
import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient
import app.api.SessionStore
import com.fenrotix.game.data.UserDto
import kotlinx.coroutines.CoroutineScope

// Test tags of the download buttons and the parsed-download entries, as code-control ids
private val downloadMethodTag = Regex("^download-method-(\\d+)-(app|copy|browser)$")
private val parsedEntryTag = Regex("^parsed-download-entry-(\\d+)(-open|-check)?$")

/**
 * The code-control action a download button's test tag stands for, with its 0-based index:
 * "download-method-2-copy" is copy-download of method 2, "parsed-download-entry-3-open" opens entry 3.
 * Any other tag gives an empty action.
 */
fun parseDownloadButtonTag(tag: String): InferredCodeControlAction {
    downloadMethodTag.matchEntire(tag)?.let {
        val action = when (it.groupValues[2]) {
            "app" -> "app-download"
            "copy" -> "copy-download"
            else -> "download"
        }
        return InferredCodeControlAction(action, it.groupValues[1].toInt() - 1)
    }
    parsedEntryTag.matchEntire(tag)?.let {
        return InferredCodeControlAction("parsed-download-entry" + it.groupValues[2], it.groupValues[1].toInt() - 1)
    }
    return InferredCodeControlAction()
}

/** The action a control id (a test tag of the UI) stands for; an id that is an action stays as it is. */
fun mapControlTarget(target: String): String = when (val id = target.removePrefix("cc-")) {
    "nav-home" -> "home"
    "nav-user" -> "user"
    "nav-vpn" -> "vpn"
    "nav-download" -> "download-tab"
    "top-back" -> "back"
    "nav-games", "game-list" -> "games"
    "profile-tab" -> "user"
    "home-search-input" -> "home-search"
    else -> id
}

/** The "external network" retry: the server check again, and the gate lifts when it answers. */
class ExternalNetworkRetryLambda(
    private val client: PatreonAuthClient,
    private val busy: MutableState<Boolean>,
    private val retryFlag: MutableState<Boolean>,
    private val user: MutableState<UserDto?>,
    private val networkState: MutableState<AccessState>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        busy.value = true
        try {
            val reachable = runCatching { client.fetchConfig() }.isSuccess
            if (reachable) {
                networkState.value = if (user.value == null) AccessState.Idle else AccessState.Checking
            }
            retryFlag.value = !reachable
        } finally {
            busy.value = false
        }
    }
}

/** The update download of the user tab, started by the update-download command. */
class UpdateDownloadLambda(
    private val info: UpdateInfo,
    private val progress: MutableState<Boolean>,
    private val message: MutableState<String>,
    private val context: Context,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = UpdateLinkDownloader(info, progress, message, context).run()
}

/** Logs out on the server, then forgets the account here whatever the server answered. */
class LogoutLambda(
    private val client: PatreonAuthClient,
    private val session: SessionStore,
    private val context: Context,
    private val navHistory: MutableState<*>,
    private val navBack: MutableState<*>,
    private val user: MutableState<UserDto?>,
    private val message: MutableState<*>,
    private val route: MutableState<*>,
    private val loginState: MutableState<*>,
    private val patreonState: MutableState<*>,
    private val patreonPending: MutableState<*>,
    private val patreonFlag: MutableState<*>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        runCatching { client.logout() }
        AppConstants.resetLoginState(
            context, session, navHistory, navBack, user, message, route, loginState, patreonState, patreonPending, patreonFlag,
        )
    }
}
