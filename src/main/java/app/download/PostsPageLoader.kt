package app.download

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient
import kotlinx.coroutines.CoroutineScope

/**
 * The favourites' page load that LaunchActionLambda starts beside the comments' one ([EmailCodeForm]):
 * the first page with [reset], else the next, through the favourites screen's own [loadInto].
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
    override suspend fun invoke(scope: CoroutineScope) = loadInto(
        if (reset) 1 else page.intValue + 1,
        { next -> client.fetchCompactPage(next).let { Triple(it.items, it.page, it.pageCount) } },
        items, page, pageCount, if (reset) loading else refreshing, error,
    )
}
