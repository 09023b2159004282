/*
 * Runs as a suspend block that takes a CoroutineScope: it asks the Patreon client for the profile,
 * then passes the context, session store and every held UI state to resetLoginState. The states
 * are only forwarded, never read or written here, so resetLoginState decides what each one
 * becomes.
 */
package app.download

import android.content.Context
import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient
import app.api.SessionStore
import kotlinx.coroutines.CoroutineScope

// Refreshes the profile, ignoring any failure, then resets the login state.
class PostFetchCoroutine(
    val patreonClient: PatreonAuthClient,
    val sessionStore: SessionStore,
    val appContext: Context,
    val settingsLoading: MutableState<Boolean>,
    val drmStatus: MutableState<Boolean>,
    val attestationStatus: MutableState<String>,
    val videosStatus: MutableState<Boolean>,
    val spriteSourceStatus: MutableState<Boolean>,
    val imageConcurrency: MutableState<String>,
    val themeColorsTrigger: MutableState<Int>,
    val themeColors: MutableState<*>,
    val enumValueDisplayName: MutableState<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // runCatching keeps any exception from fetchProfile from reaching the caller, and its
        // result is dropped, so resetLoginState runs whether the fetch worked or threw.
        runCatching { patreonClient.fetchProfile() }
        resetLoginState(
            appContext,
            sessionStore,
            settingsLoading,
            drmStatus,
            attestationStatus,
            videosStatus,
            spriteSourceStatus,
            imageConcurrency,
            themeColorsTrigger,
            themeColors,
            enumValueDisplayName
        )
    }
}
