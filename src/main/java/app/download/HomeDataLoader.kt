package app.download

import android.content.Context
import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient
import app.api.SessionStore
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.cancellation.CancellationException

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
) : suspend (CoroutineScope) -> Unit {
    /** TaskLauncher's form (mode 0): the client first, and the frame's continuation last. */
    constructor(
        apiService: PatreonAuthClient,
        sessionStore: SessionStore,
        applicationContext: Context,
        onRedirectToLogin: MutableState<Any?>,
        onError: MutableState<Any?>,
        onSuccess: MutableState<Any?>,
        onSync: MutableState<Any?>,
        onComplete: MutableState<Any?>,
        onBlocked: MutableState<Any?>,
        onReport: MutableState<Any?>,
        onOpenCreator: MutableState<Any?>,
        onFollow: MutableState<Any?>,
        completion: Continuation<Unit>?,
    ) : this(
        sessionStore, apiService, applicationContext, onRedirectToLogin, onError, onSuccess, onSync, onComplete,
        onBlocked, onReport, onOpenCreator, onFollow,
    )

    override suspend fun invoke(scope: CoroutineScope) = load()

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

/**
 * The account after a session refresh (HomeDataLoader), on the sign-out states' order of
 * [resetLoginState]: it is read again into [user] and the home tab shows; a session the server no
 * longer takes signs out on this device. A failed read leaves everything as it was, with its message.
 */
@Suppress("UNCHECKED_CAST")
suspend fun loadHomeContent(
    context: Context,
    client: PatreonAuthClient,
    previousRoute: MutableState<Any?>,
    backStack: MutableState<Any?>,
    user: MutableState<Any?>,
    message: MutableState<Any?>,
    route: MutableState<Any?>,
    loginState: MutableState<Any?>,
    patreonState: MutableState<Any?>,
    patreonPending: MutableState<Any?>,
    patreonFlag: MutableState<Any?>,
) {
    val status = runCatching { client.fetchStatus() }
        .onFailure { if (it is CancellationException) throw it; message.value = it.message.orEmpty().ifBlank { "加载失败，请重试" } }
        .getOrNull() ?: return
    val account = status.user
    if (status.code == 1 && account != null) {
        user.value = account
        openTab("home", route as MutableState<String>, previousRoute as MutableState<String?>, backStack as MutableState<List<String>>)
    } else {
        resetLoginState(context, client.session, previousRoute, backStack, user, message, route, loginState, patreonState, patreonPending, patreonFlag)
    }
}
