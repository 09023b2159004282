package app.download

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient
import kotlinx.coroutines.CoroutineScope

/**
 * The comments page load that CoroutineLauncher starts in the screen's scope: [CommentsLoader] on
 * the same states (the first page with [reset], else the next).
 */
class EmailCodeForm(
    private val reset: Boolean,
    private val loading: MutableState<Boolean>,
    private val refreshing: MutableState<Boolean>,
    private val client: PatreonAuthClient,
    private val page: MutableIntState,
    private val items: MutableState<List<Any>>,
    private val pageCount: MutableIntState,
    private val error: MutableState<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) =
        CommentsLoader(reset, loading, refreshing, client, page, items, pageCount, error).load()
}
