package app.download

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient
import app.api.SessionStore
import com.fenrotix.game.data.UserDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Shows a bottom tab; the tabs start a new back stack. */
fun openTab(route: String, tabRoute: MutableState<String>, previousRoute: MutableState<String?>, backStack: MutableState<List<String>>) {
    previousRoute.value = tabRoute.value
    backStack.value = emptyList()
    tabRoute.value = route
}

/** Opens a sub-route over the current one, which the back button returns to. */
fun openRoute(route: String, tabRoute: MutableState<String>, previousRoute: MutableState<String?>, backStack: MutableState<List<String>>) {
    if (tabRoute.value == route) return
    previousRoute.value = tabRoute.value
    backStack.value = backStack.value + tabRoute.value
    tabRoute.value = route
}

/** Returns to the route the current one was opened from. */
fun back(tabRoute: MutableState<String>, previousRoute: MutableState<String?>, backStack: MutableState<List<String>>) {
    val stack = backStack.value
    if (stack.isEmpty()) return
    previousRoute.value = tabRoute.value
    tabRoute.value = stack.last()
    backStack.value = stack.dropLast(1)
}

/** Opens a post's detail page. */
fun openPost(
    selectedPostId: MutableIntState,
    tabRoute: MutableState<String>,
    previousRoute: MutableState<*>,
    backStack: MutableState<*>,
    postId: Int,
) {
    selectedPostId.intValue = postId
    @Suppress("UNCHECKED_CAST")
    openRoute("detail", tabRoute, previousRoute as MutableState<String?>, backStack as MutableState<List<String>>)
}

/** Opens a sub-route of the user tab; only a signed-in user has one. */
@Suppress("UNCHECKED_CAST")
private fun openUserRoute(
    route: String,
    user: MutableState<UserDto?>,
    backStack: MutableState<*>,
    tabRoute: MutableState<String>,
    previousRoute: MutableState<*>,
) {
    if (user.value == null) return
    openRoute(route, tabRoute, previousRoute as MutableState<String?>, backStack as MutableState<List<String>>)
}

fun openFavorites(
    vpnEnabled: MutableState<Boolean>,
    user: MutableState<UserDto?>,
    backStack: MutableState<*>,
    tabRoute: MutableState<String>,
    previousRoute: MutableState<*>,
) = openUserRoute("favs", user, backStack, tabRoute, previousRoute)

fun openSaves(
    vpnEnabled: MutableState<Boolean>,
    user: MutableState<UserDto?>,
    backStack: MutableState<*>,
    tabRoute: MutableState<String>,
    previousRoute: MutableState<*>,
) = openUserRoute("saves", user, backStack, tabRoute, previousRoute)

fun openDownloads(
    vpnEnabled: MutableState<Boolean>,
    user: MutableState<UserDto?>,
    backStack: MutableState<*>,
    tabRoute: MutableState<String>,
    previousRoute: MutableState<*>,
) = openUserRoute("download", user, backStack, tabRoute, previousRoute)

/**
 * Forgets the signed-in account on this device: the stored session, the user and the caches of
 * account data; the home tab shows again.
 */
@Suppress("UNCHECKED_CAST")
fun signOut(
    apiClient: PatreonAuthClient,
    context: Context,
    vpnEnabled: MutableState<Boolean>,
    tabRoute: MutableState<String>,
    user: MutableState<UserDto?>,
    backStack: MutableState<*>,
    previousRoute: MutableState<*>,
    token: MutableState<*>,
    loginError: MutableState<*>,
    postsCache: MutableState<*>,
    commentsCache: MutableState<*>,
) {
    apiClient.session.clearSession()
    user.value = null
    (token as MutableState<String>).value = ""
    (loginError as MutableState<String>).value = ""
    (postsCache as MutableState<Any?>).value = null
    (commentsCache as MutableState<Any?>).value = null
    openTab("home", tabRoute, previousRoute as MutableState<String?>, backStack as MutableState<List<String>>)
}

/** Ends the session on the server, then signs out here whatever the server answered. */
fun logout(
    scope: CoroutineScope,
    session: SessionStore,
    apiClient: PatreonAuthClient,
    context: Context,
    vpnEnabled: MutableState<Boolean>,
    tabRoute: MutableState<String>,
    user: MutableState<UserDto?>,
    backStack: MutableState<*>,
    previousRoute: MutableState<*>,
    token: MutableState<*>,
    loginError: MutableState<*>,
    postsCache: MutableState<*>,
    commentsCache: MutableState<*>,
) {
    scope.launch {
        runCatching { apiClient.logout() }
        signOut(apiClient, context, vpnEnabled, tabRoute, user, backStack, previousRoute, token, loginError, postsCache, commentsCache)
    }
}
