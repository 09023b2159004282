package app.download

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * The feed grid's paging snapshot, as HomeViewportLambda's third form takes it of a list: the last
 * visible index, the laid-out count and the feed's paging flags, for PagingLoadCheck to judge.
 */
class PagingSnapshot(
    private val gridState: LazyGridState,
    private val posts: MutableState<*>,
    private val page: MutableIntState,
    private val pageCount: MutableIntState,
    private val loading: MutableState<*>,
    private val refreshing: MutableState<*>,
    private val loadingMore: MutableState<*>,
    private val endReached: MutableState<*>,
    private val errorMessage: MutableState<*>,
) : () -> HomePaginationViewport {
    override fun invoke(): HomePaginationViewport {
        val info = gridState.layoutInfo
        // A refresh counts as loading; the error text becomes one flag
        return HomePaginationViewport(
            info.visibleItemsInfo.lastOrNull()?.index ?: -1, info.totalItemsCount, (posts.value as List<*>).size,
            page.intValue, pageCount.intValue, loading.value as Boolean || refreshing.value as Boolean,
            loadingMore.value as Boolean, endReached.value as Boolean, (errorMessage.value as String).isNotBlank(),
        )
    }
}
