package app.download

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient
import kotlinx.coroutines.CoroutineScope

/**
 * The favourites' page load that LaunchActionLambda starts beside the comments' one ([EmailCodeForm]):
 * the first page with [reset], else the next, twelve posts a page as FavoritesScreen reads them.
 */
class PostsPageLoader(
    private val reset: Boolean,
    private val loading: MutableState<Boolean>,
    private val refreshing: MutableState<Boolean>,
    private val client: PatreonAuthClient,
    private val page: MutableIntState,
    private val items: MutableState<List<Any>>,
    private val pageCount: MutableIntState,
    private val error: MutableState<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val busy = if (reset) loading else refreshing
        busy.value = true
        runCatching { client.fetchCompactPage(if (reset) 1 else page.intValue + 1) }
            .onSuccess { posts ->
                items.value = if (reset) posts.items else items.value + posts.items
                page.intValue = posts.page
                pageCount.intValue = posts.pageCount
                error.value = ""
            }
            // On failure the loaded pages stay as they are
            .onFailure { error.value = it.message.orEmpty() }
        busy.value = false
    }
}
