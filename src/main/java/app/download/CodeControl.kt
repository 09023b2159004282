/*
 * Two suspend function objects that a caller can launch in a coroutine scope: one runs an update
 * download, the other logs out. Each implements suspend (CoroutineScope) -> Unit, so it is started
 * like a lambda, and neither uses the scope it receives.
 */
package app.download

import android.content.Context
import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient
import app.api.SessionStore
import com.fenrotix.game.data.UserDto
import kotlinx.coroutines.CoroutineScope

/** The update download of the user tab, started by the update-download command. */
class UpdateDownloadLambda(
    private val info: UpdateInfo,
    private val progress: MutableState<Boolean>,
    private val message: MutableState<String>,
    private val context: Context,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Builds a fresh UpdateLinkDownloader on every call and hands it the same states, so its
     * progress and message reach the user tab.
     */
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
        // Any failure of the server logout is swallowed, so the local reset below always runs.
        runCatching { client.logout() }
        AppConstants.resetLoginState(
            context, session, navHistory, navBack, user, message, route, loginState, patreonState, patreonPending, patreonFlag,
        )
    }
}
