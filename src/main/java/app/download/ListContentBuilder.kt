/*
 * Builds the contents of a lazy grid or lazy column from shared Compose state, with the layout
 * chosen by the constructor used. The first constructor sets mode 1 and stores a page count in
 * extra. The second sets mode 0 and stores an item click callback there, so the type of extra
 * depends on mode and invoke casts it to match. Each invoke reads itemsState and message at that
 * moment and emits the entry items, the status message items and a trailing load-more item while
 * pages remain. LoadMoreItem gets the same state holders and repository that the builder was
 * given.
 */
package app.download

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient
import kotlinx.coroutines.CoroutineScope

/**
 * Fills a lazy grid (mode 0) or a lazy column (mode 1) with the entries,
 * the status messages and a load-more item while more pages are left.
 */
class ListContentBuilder : (Any?) -> Unit {
    /**
     * Selects the branch of invoke: 1 comes from the first constructor (lazy column), 0 from the
     * second (lazy grid).
     */
    val mode: Int
    val itemsState: MutableState<List<*>>
    val message: MutableState<String>
    val scope: CoroutineScope
    val repository: PatreonAuthClient
    val indexState: MutableIntState
    val pageState: MutableIntState
    /**
     * Holds a MutableIntState page count in mode 1 and an (Any?) -> Unit click callback in mode 0;
     * invoke casts it according to mode.
     */
    val extra: Any
    val loadingState: MutableState<Boolean>
    val loadMoreState: MutableState<Boolean>

    constructor(
        itemsState: MutableState<List<*>>,
        message: MutableState<String>,
        scope: CoroutineScope,
        repository: PatreonAuthClient,
        indexState: MutableIntState,
        pageState: MutableIntState,
        pageCount: MutableIntState,
        loadingState: MutableState<Boolean>,
        loadMoreState: MutableState<Boolean>
    ) {
        this.mode = 1
        this.itemsState = itemsState
        this.message = message
        this.scope = scope
        this.repository = repository
        this.indexState = indexState
        this.pageState = pageState
        // The page count is kept in extra; the column branch casts it back to MutableIntState for
        // its paging check.
        this.extra = pageCount
        this.loadingState = loadingState
        this.loadMoreState = loadMoreState
    }

    constructor(
        itemsState: MutableState<List<*>>,
        onItemClick: (Any?) -> Unit,
        message: MutableState<String>,
        indexState: MutableIntState,
        pageState: MutableIntState,
        scope: CoroutineScope,
        repository: PatreonAuthClient,
        loadingState: MutableState<Boolean>,
        loadMoreState: MutableState<Boolean>
    ) {
        this.mode = 0
        this.itemsState = itemsState
        // The click callback is kept in extra and cast back to (Any?) -> Unit in the grid branch.
        this.extra = onItemClick
        this.message = message
        this.indexState = indexState
        this.pageState = pageState
        this.scope = scope
        this.repository = repository
        this.loadingState = loadingState
        this.loadMoreState = loadMoreState
    }

    override fun invoke(value: Any?) {
        when (mode) {
            0 -> {
                // Mode 0 requires a LazyGridScope receiver; any other value fails the cast.
                val grid = value as LazyGridScope
                // The list is read once, so the item count and the list handed to each item lambda
                // come from the same snapshot.
                val entries = itemsState.value
                @Suppress("UNCHECKED_CAST")
                val onItemClick = extra as (Any?) -> Unit
                grid.items(
                    count = entries.size,
                    contentType = IndexedContentType(4, entries),
                ) { index ->
                    GridItemContent(entries, onItemClick, 0, index)
                }
                // An empty list gets one full-width message spanning maxLineSpan. The second
                // message needs both a non-blank text and entries, so the two message items never
                // appear together.
                if (itemsState.value.isEmpty()) {
                    grid.item(span = { GridItemSpan(maxLineSpan) }) {
                        MessageItem(7, message)
                    }
                }
                if (message.value.isNotBlank() && itemsState.value.isNotEmpty()) {
                    grid.item(span = { GridItemSpan(maxLineSpan) }) {
                        MessageItem(9, message)
                    }
                }
                // The grid pages on indexState against pageState: index 2 and page 5 show the
                // load-more item, while 5 and 5 drop it.
                if (indexState.intValue < pageState.intValue) {
                    grid.item(span = { GridItemSpan(maxLineSpan) }) {
                        LoadMoreItem(1, scope, loadingState, loadMoreState, itemsState, message, indexState, pageState, repository)
                    }
                }
            }
            else -> {
                // In column mode the empty message comes before the entries, and the status
                // message comes after the load-more item.
                val column = value as LazyListScope
                if (itemsState.value.isEmpty()) {
                    column.item {
                        MessageItem(1, message)
                    }
                }
                val entries = itemsState.value
                column.items(
                    count = entries.size,
                    contentType = IndexedContentType(0, entries),
                ) { index ->
                    ListItemContent(entries, scope, repository, indexState, 0, index)
                }
                val pageCount = extra as MutableIntState
                // Unlike the grid, the column compares pageState with pageCount, so LoadMoreItem
                // here receives pageState and pageCount instead of indexState and pageState.
                if (pageState.intValue < pageCount.intValue) {
                    column.item {
                        LoadMoreItem(0, scope, loadingState, loadMoreState, itemsState, message, pageState, pageCount, repository)
                    }
                }
                if (message.value.isNotBlank() && itemsState.value.isNotEmpty()) {
                    column.item {
                        MessageItem(4, message)
                    }
                }
            }
        }
    }
}
