/*
 * Keeps the home feed in remembered states seeded once from feed, and passes those same state
 * objects to the helpers that read or change it: the two RefreshActionLambda loaders, the filter
 * chips, the search box, the paging check and the command handler. Any change to the posts,
 * filters, paging or first visible index is rebuilt into a FeedState and handed to onFeedChange. A
 * pending feed.command is run by ControlCommandHandler on the same states. The list and the grid
 * each keep their own scroll state, which feeds both the visible indices and the paging viewport.
 */
package app.download

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.browser.customtabs.CustomTabsIntent
import android.net.Uri
import app.api.PatreonAuthClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.drop
import app.api.SessionStore
import app.theme.AppColors
import com.fenrotix.game.data.GamePostDto

/**
 * The home feed: filter chips for the categories and tags, the search box the top bar opens, and the
 * posts as a list or a grid, paging on as the user scrolls until the last page or an outdated post.
 * The loaded feed goes back through [onFeedChange], so switching tabs keeps it.
 */
@Composable
fun PostsScreen(
    session: SessionStore,
    padding: PaddingValues,
    onOpenPost: (Int) -> Unit,
    feed: FeedState,
    onFeedChange: (FeedState) -> Unit,
    searchVisible: Boolean = false,
    gridLayout: Boolean = false,
    onSearchVisibleChange: (Boolean) -> Unit = {},
    notice: Notice? = null,
    onDismissNotice: () -> Unit = {},
    onGridLayoutChange: (Boolean) -> Unit = {},
) {
    // The client is rebuilt when session changes. The states below take no key, so they are seeded
    // from feed on the first composition only, and later feed values do not overwrite them.
    val client = remember(session) { PatreonAuthClient(session) }
    val scope = rememberCoroutineScope()
    val slot = remember { OwnedSlot() }
    val items = remember { mutableStateOf(feed.posts) }
    val errorMessage = remember { mutableStateOf("") }
    val filterLabel = remember { mutableStateOf("全部") }
    val categories = remember { mutableStateOf(feed.categories) }
    val tags = remember { mutableStateOf(feed.tags) }
    val loadingMore = remember { mutableStateOf(false) }
    val refreshing = remember { mutableStateOf(false) }
    val loading = remember { mutableStateOf(false) }
    val query = remember { mutableStateOf(feed.query.search) }
    val hasError = remember { mutableStateOf(false) }
    val endReached = remember { mutableStateOf(feed.endReached) }
    val category = remember { mutableStateOf(feed.query.category) }
    val tag = remember { mutableStateOf(feed.query.tag) }
    val currentFilter = remember { mutableStateOf(feed.query) }
    val page = remember { mutableIntStateOf(feed.page) }
    val pageCount = remember { mutableIntStateOf(feed.pageCount) }
    val lastVisible = remember { mutableIntStateOf(0) }
    // firstVisible becomes FeedState's scroll index, while lastVisible is what the loaders and the
    // paging check read.
    val firstVisible = remember { mutableIntStateOf(feed.scrollIndex) }
    // The first page again (tile 0) or the next one (tile 1)
    val reload = RefreshActionLambda(
        0, scope, refreshing, loading, loadingMore, items, errorMessage, query, hasError, endReached, category, tag,
        currentFilter, categories, tags, page, pageCount, lastVisible, slot, client,
    )
    val loadNext = RefreshActionLambda(
        1, scope, refreshing, loading, loadingMore, items, errorMessage, query, hasError, endReached, category, tag,
        currentFilter, categories, tags, page, pageCount, lastVisible, slot, client,
    )
    // load(true) starts over from page one and load(false) appends the next page; the search box,
    // the retry buttons and the first launch all go through it.
    val load = { reset: Boolean -> if (reset) reload.invoke() else loadNext.invoke() }
    // The feed as it stands goes back on each change; a command waiting in it stays until it has run
    val currentFeed = rememberUpdatedState(feed)
    // Read inside the long-lived snapshotFlow below, so a grid toggle from the caller is seen
    // there instead of the value captured when the effect started.
    val currentGridLayout = rememberUpdatedState(gridLayout)
    // Runs once while the screen is shown: a feed that arrived with posts is shown as it is, and
    // an empty one loads page one. drop(1) skips the snapshot of the state just received, so
    // opening the screen reports no change. After that, snapshotFlow emits only when the states it
    // reads give an unequal FeedState.
    LaunchedEffect(Unit) {
        if (items.value.isEmpty()) load(true)
        snapshotFlow {
            FeedState(
                items.value, categories.value, tags.value, currentFilter.value, page.intValue, pageCount.intValue,
                endReached.value, currentGridLayout.value, firstVisible.intValue,
            )
        }.drop(1).collect { onFeedChange(it.copy(command = currentFeed.value.command)) }
    }
    // A code-control command for the feed runs here, on the feed's own state
    val context = LocalContext.current
    // Keyed by the command, so a new command cancels a handler still running for the old one. The
    // handler runs in this effect's coroutine and gets a callback that clears the command from the
    // latest feed.
    LaunchedEffect(feed.command) {
        val command = feed.command ?: return@LaunchedEffect
        val handler = ControlCommandHandler(
            command, onGridLayoutChange, gridLayout, context, { onFeedChange(currentFeed.value.copy(command = null)) }, query, slot,
            scope, refreshing, loading, page, pageCount, loadingMore, items, errorMessage, hasError, endReached, category,
            tag, lastVisible, currentFilter, client, categories, tags, filterLabel, null,
        )
        @Suppress("UNCHECKED_CAST")
        (handler as suspend CoroutineScope.() -> Unit).invoke(this)
    }
    // Chip order is the all filter, then category names, then tag names, and HomeFilterItem
    // receives the chip's index. With 2 categories and 3 tags there are 6 chips, and index 3 is
    // the first tag.
    val filters = listOf("全部") + categories.value.map { it.name } + tags.value.map { it.name }
    // untyped only casts, so HomeFilterItem writes into the very state objects this screen reads
    // and reports.
    @Suppress("UNCHECKED_CAST")
    val filterItem = HomeFilterItem(
        filters, slot, scope, client, filterLabel, items.untyped(), errorMessage.untyped(), categories.untyped(),
        tags.untyped(), loadingMore.untyped(), refreshing.untyped(), loading.untyped(), page, pageCount,
        query.untyped(), hasError.untyped(), endReached.untyped(), category.untyped(), tag.untyped(), lastVisible,
        currentFilter.untyped(),
    ) as @Composable LazyItemScope.(Int) -> Unit
    val onVisible = { first: Int, index: Int ->
        firstVisible.intValue = first
        lastVisible.intValue = index
    }
    // The next page once the last post comes into view, by the given paging check (PagingLoadCheck) on
    // the snapshot that HomeViewportLambda's third form takes of a list
    val paging = PagingLoadCheck(
        scope, refreshing, loading, loadingMore, items, errorMessage, query, hasError, endReached, category, tag,
        currentFilter, categories, tags, page, pageCount, lastVisible, slot, client,
    )
    // The viewport reads the feed states as well as the layout. Inside snapshotFlow it is
    // therefore rebuilt when a load finishes or fails, not only on scrolling, and the paging check
    // sees each changed combination.
    val viewport = { lastIndex: Int, laidOut: Int ->
        HomePaginationViewport(
            lastIndex, laidOut, items.value.size, page.intValue, pageCount.intValue, loading.value || refreshing.value,
            loadingMore.value, endReached.value, errorMessage.value.isNotBlank(),
        )
    }
    Column(Modifier.fillMaxSize().padding(padding)) {
        // Tapping the notice calls onDismissNotice; an error notice uses the alert colour.
        if (notice != null) {
            Text(
                notice.message,
                color = if (notice.isError) AppColors.alert else AppColors.textSecondary,
                modifier = Modifier.fillMaxWidth().clickable(onClick = onDismissNotice).padding(12.dp)
                    .testTag("home-notice"),
            )
        }
        AnimatedVisibility(searchVisible) {
            // Whenever HomeSearchField calls the trailing action, the feed restarts from page one
            // with the current query rather than appending.
            HomeSearchField(query, slot, scope, client, label = { Text("搜索游戏") }) {
                // Searching for nothing closes the box and shows the whole feed again
                if (query.value.isBlank()) onSearchVisibleChange(false)
                load(true)
            }
        }
        LazyRow(
            modifier = Modifier.fillMaxWidth().testTag("home-filter"),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            contentPadding = PaddingValues(horizontal = 12.dp),
        ) {
            // Each chip is drawn by filterItem with its index into filters.
            items(filters.size, itemContent = filterItem)
        }
        // Empty feed: the message (or "暂无内容") with its retry; cut off feed: the link to the old portal
        val footer: @Composable () -> Unit = {
            if (items.value.isEmpty() && !loading.value) {
                // Shown only when no post is loaded and no first-page load is running, so its
                // retry is for a failed or empty first page and reloads from page one.
                RoundPanel { HomeLoadErrorContent(errorMessage, slot, scope, client, { Text("重试") }) { load(true) } }
            }
            if (endReached.value && items.value.any(AppConstants::isOutdated)) HomeCutoffFooter()
        }
        // Each layout keeps its own remembered scroll state. Switching creates the other one anew
        // at feed.scrollIndex as the feed stands then.
        if (gridLayout) {
            val gridState = rememberLazyGridState(feed.scrollIndex)
            LaunchedEffect(gridState) {
                // lastOrNull gives -1 while nothing is laid out, and that case is skipped so an
                // empty layout does not reset both indices.
                snapshotFlow { gridState.firstVisibleItemIndex to (gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1) }
                    .collect { (first, last) -> if (last >= 0) onVisible(first, last) }
            }
            LaunchedEffect(gridState) {
                // totalItemsCount also counts the trailing footer item: with 20 posts it is 21,
                // and the last post sits at index 19.
                snapshotFlow { viewport(gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1, gridState.layoutInfo.totalItemsCount) }
                    .collect(paging)
            }
            LazyVerticalGrid(
                GridCells.Fixed(2), Modifier.fillMaxSize(), gridState, PaddingValues(12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Keys are post ids, which keeps each card's identity when a page is appended.
                // Lazy layouts reject two items with the same key, so a duplicated id throws at
                // layout.
                items(items.value, key = { it.id }) { post -> HomePostItem(post, onOpenPost, false) }
                // The footer spans the whole row so it is not squeezed into one column. Unlike the
                // list, the grid's trailing item has no pagination footer.
                item(span = { GridItemSpan(maxLineSpan) }) { Column { footer() } }
            }
        } else {
            val listState = rememberLazyListState(feed.scrollIndex)
            LaunchedEffect(listState) {
                snapshotFlow { listState.firstVisibleItemIndex to (listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1) }
                    .collect { (first, last) -> if (last >= 0) onVisible(first, last) }
            }
            LaunchedEffect(listState) {
                snapshotFlow { viewport(listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1, listState.layoutInfo.totalItemsCount) }
                    .collect(paging)
            }
            LazyColumn(
                Modifier.fillMaxSize(), listState, PaddingValues(12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Same keys as the grid, with the large card form.
                items(items.value, key = { it.id }) { post -> HomePostItem(post, onOpenPost, true) }
                item {
                    if (items.value.isNotEmpty()) {
                        // Shown only once posts exist; its retry asks for the next page and keeps
                        // what is already loaded.
                        HomePaginationFooter(loading, errorMessage, slot, scope, client, { Text("重试") }) { load(false) }
                    }
                    footer()
                }
            }
        }
    }
}

// HomeFilterItem keeps the feed's states untyped
@Suppress("UNCHECKED_CAST")
private fun MutableState<*>.untyped() = this as MutableState<Any?>

/** A post of the feed as a card; a tap opens its detail page. */
@Composable
fun HomePostItem(post: GamePostDto, onOpenPost: (Int) -> Unit, large: Boolean) {
    // The card reports the post's id to onOpenPost. PostCardLambda runs with the card's
    // ColumnScope as its implicit receiver.
    Card(
        onClick = { onOpenPost(post.id) },
        modifier = Modifier.fillMaxWidth().testTag("post-${post.id}"),
    ) {
        (PostCardLambda(post, large) as @Composable androidx.compose.foundation.layout.ColumnScope.() -> Unit)()
    }
}

/** Older posts than the feed shows stay on the older portal; this row links there. */
@Composable
internal fun HomeCutoffFooter() {
    val context = LocalContext.current
    Row(Modifier.fillMaxWidth().padding(8.dp)) {
        // The Custom Tab is launched from the composition's context, which LocalContext provides.
        TextButton(
            onClick = { CustomTabsIntent.Builder().build().launchUrl(context, Uri.parse("https://portal.example/")) },
            modifier = Modifier.testTag("home-content-cutoff-footer"),
        ) { Text("更早的内容请前往旧版站点查看", style = MaterialTheme.typography.bodySmall) }
    }
}
