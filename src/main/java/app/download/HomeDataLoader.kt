package app.download

import android.content.Context
import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient
import app.api.SessionStore

/**
 * Refreshes the session, then loads home content. The MutableState fields are passed unchanged to
 * loadHomeContent.
 */
class HomeDataLoader(
    private val sessionStore: SessionStore,
    private val apiService: PatreonAuthClient,
    private val applicationContext: Context,
    private val onRedirectToLogin: MutableState<Any?>,
    private val onError: MutableState<Any?>,
    private val onSuccess: MutableState<Any?>,
    private val onSync: MutableState<Any?>,
    private val onComplete: MutableState<Any?>,
    private val onBlocked: MutableState<Any?>,
    private val onReport: MutableState<Any?>,
    private val onOpenCreator: MutableState<Any?>,
    private val onFollow: MutableState<Any?>,
) {
    suspend fun load() {
        // A failed refresh is ignored; the home content is loaded either way.
        runCatching { apiService.refreshSession() }
        // runCatching also swallows a CancellationException from the refresh, so this call is
        // still reached in that case.
        loadHomeContent(
            applicationContext,
            apiService,
            onRedirectToLogin,
            onError,
            onSuccess,
            onSync,
            onComplete,
            onBlocked,
            onReport,
            onOpenCreator,
            onFollow,
        )
    }
}
