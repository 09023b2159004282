/*
 * Compose screens for one post's detail, the user's favourites and the user's comments, plus a
 * generic paged list. Each screen makes its own PatreonAuthClient from the session, remembered per
 * session. The detail screen loads the post, then its resource info, and keeps mirroring the post
 * and scroll position into a DetailScreenCache; an image preview is drawn over the list when one
 * is set. Favourites go through PagedList and loadInto, while comments use CommentsLoader and
 * reload from the start when a token is bumped.
 */
package app.download

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.api.PatreonAuthClient
import app.api.SessionStore
import app.theme.AppColors
import com.fenrotix.game.data.GamePostDto
import com.fenrotix.game.data.UserDto
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * A post's detail page: its title, category, body and the favourite action. The loaded post goes
 * back through [onDetailChange], so returning to the post shows it at once. A code-control [command]
 * for the post's downloads runs once the post is shown; [onCommandDone] takes it away.
 */
@Composable
fun PostDetailScreen(
    session: SessionStore,
    postId: Int,
    user: UserDto,
    padding: PaddingValues,
    onSignOut: () -> Unit,
    detail: DetailScreenCache,
    onDetailChange: (DetailScreenCache) -> Unit,
    notice: Notice?,
    onDismissNotice: () -> Unit,
    command: CodeControlCommand?,
    onCommandDone: () -> Unit,
) {
    val client = remember(session) { PatreonAuthClient(session) }
    val scope = rememberCoroutineScope()
    // Seeded from the cache, so a returning visit shows the post before any network load; keyed on
    // postId, so another post starts fresh.
    val post = remember(postId) { mutableStateOf(detail.post) }
    val error = remember(postId) { mutableStateOf("") }
    val message = remember(postId) { mutableStateOf("") }
    val listState = rememberLazyListState(detail.scrollIndex, detail.scrollOffset)
    // Holds an ImagePreviewState while a preview is open, otherwise null; only that type opens the
    // overlay below.
    val preview = remember(postId) { mutableStateOf<Any?>(null) }
    // The post, then its resource info: on the first show and on each retry
    val loadPost: suspend () -> Unit = {
        PostContentLoader(post, error, client, postId).load()
        post.value?.let { PostResourceLoader(post, client, it).load() }
    }
    // Loads first, then collects for as long as the effect lives: each change of post, first
    // visible index or offset reports a new cache, e.g. scrolling to item 3 at 40px gives (post,
    // 3, 40). A new postId cancels this and starts over.
    LaunchedEffect(postId) {
        loadPost()
        snapshotFlow { Triple(post.value, listState.firstVisibleItemIndex, listState.firstVisibleItemScrollOffset) }
            .collect { (loaded, index, offset) -> onDetailChange(DetailScreenCache(loaded, index, offset)) }
    }
    // The Box lets the image preview be drawn over the list.
    Box {
    LazyColumn(
        Modifier.fillMaxSize().padding(padding).testTag("post-detail"), listState, PaddingValues(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        if (notice != null) {
            item { TextButton(onClick = onDismissNotice) { Text(notice.message, color = AppColors.alert) } }
        }
        val shown = post.value
        // Until a post is there, only the loading or error panel is added; return@LazyColumn skips
        // the rest of the list.
        if (shown == null) {
            item {
                RoundPanel {
                    HtmlText(error.value.ifBlank { "正在加载…" }, color = AppColors.mutedText)
                    if (error.value.isNotBlank()) {
                        // A retry runs both loads again in the screen's scope; the collector in
                        // the effect keeps running and picks up the new post.
                        OutlinedButton(onClick = { scope.launch { loadPost() } }) {
                            Text("重试")
                        }
                    }
                }
            }
            return@LazyColumn
        }
        item {
            RoundPanel {
                HtmlText(shown.title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                HtmlText(shown.category.name, color = AppColors.categoryText, style = MaterialTheme.typography.bodySmall)
                Row(Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(
                        onClick = remember(shown) { FavoriteToggleAction(scope, client, shown, message) },
                        modifier = Modifier.testTag("detail-favorite"),
                    ) { FavoriteButtonLabel() }
                }
                if (message.value.isNotBlank()) HtmlText(message.value, color = AppColors.textSecondary)
                // The code-control command goes on to the downloads part, which gets onCommandDone
                // to clear it.
                PostDownloads(client, shown, user, command, onCommandDone)
            }
        }
        if (shown.tags.isNotEmpty()) {
            @Suppress("UNCHECKED_CAST")
            item { LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp), content = SwitchLambda(2, shown) as LazyListScope.() -> Unit) }
        }
        // the card shows once the site page gave the resource info
        if (shown.resourceInfo?.enabled == true) item { LinkUtils.ResourceDetailsCard(shown) }
        item(content = postBodyContent(detailBlocks(shown), shown, preview))
    }
    (preview.value as? ImagePreviewState)?.let { shownPreview ->
        val pagerState = rememberPagerState(shownPreview.initialPage) { shownPreview.images.size }
        // The pager starts at the preview's page and has one page per image; closing sets the
        // preview back to null, which removes the overlay.
        ImagePreviewContent(shownPreview.images, pagerState, scope, shownPreview, Modifier.padding(padding).testTag("image-preview")) { preview.value = null }
    }
    }
}

/** The user's favourite posts, twelve a page, with a button for the next page. */
@Composable
fun FavoritesScreen(session: SessionStore, padding: PaddingValues, onOpenPost: (Int) -> Unit) {
    val client = remember(session) { PatreonAuthClient(session) }
    // Each page result is turned into (items, page, pageCount), the shape PagedList's loader
    // takes.
    PagedList(
        padding, "favorites-load-more", "暂无收藏",
        load = { page -> client.fetchCompactPage(page).let { Triple(it.items, it.page, it.pageCount) } },
    ) { post: GamePostDto, _ -> HomePostItem(post, onOpenPost, true) }
}

/** The user's comments with the post each belongs to, twenty a page; each can be deleted. */
@Composable
fun CommentsScreen(session: SessionStore, padding: PaddingValues) {
    val client = remember(session) { PatreonAuthClient(session) }
    val scope = rememberCoroutineScope()
    val loading = remember { mutableStateOf(false) }
    val loadingMore = remember { mutableStateOf(false) }
    val page = remember { mutableIntStateOf(0) }
    // Typed List<Any> here and cast to List<*> for ListContentBuilder; CommentsLoader gets the
    // same state.
    val items = remember { mutableStateOf(emptyList<Any>()) }
    val pageCount = remember { mutableIntStateOf(0) }
    val message = remember { mutableStateOf("") }
    val reloadToken = remember { mutableIntStateOf(0) }
    // a delete bumps the token, and the list loads again from its first page
    LaunchedEffect(reloadToken.intValue) {
        CommentsLoader(true, loading, loadingMore, client, page, items, pageCount, message).load()
    }
    // the given list builder in its column mode: the comments, their next page and the message
    @Suppress("UNCHECKED_CAST")
    LazyColumn(
        Modifier.fillMaxSize().padding(padding),
        contentPadding = PaddingValues(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        content = ListContentBuilder(items as MutableState<List<*>>, message, scope, client, reloadToken, page, pageCount, loading, loadingMore),
    )
}

/**
 * A list loaded a page at a time: [load] gives a page's items, its number and the page count. The
 * button tagged [moreTag] loads the next page while there is one.
 */
@Composable
private fun <T> PagedList(
    padding: PaddingValues,
    moreTag: String,
    emptyText: String,
    load: suspend (Int) -> Triple<List<T>, Int, Int>,
    itemContent: @Composable (T, MutableState<List<T>>) -> Unit,
) {
    val scope = rememberCoroutineScope()
    val items = remember { mutableStateOf(emptyList<T>()) }
    val page = remember { mutableIntStateOf(0) }
    val pageCount = remember { mutableIntStateOf(0) }
    val loading = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf("") }
    // Launched in the composition's scope, so leaving the screen cancels a load in progress.
    val loadPage = { next: Int -> scope.launch { loadInto(next, load, items, page, pageCount, loading, message) } }
    // The first page loads once per entry; later pages load only from the button.
    LaunchedEffect(Unit) { loadInto(1, load, items, page, pageCount, loading, message) }
    LazyColumn(
        Modifier.fillMaxSize().padding(padding),
        contentPadding = PaddingValues(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        items(items.value) { itemContent(it, items) }
        item {
            // Shown only when loading has ended with no items; a failure message takes the empty
            // text's place.
            if (items.value.isEmpty() && !loading.value) HtmlText(message.value.ifBlank { emptyText }, color = AppColors.mutedText)
            // Starts as 0 < 0, so there is no button before the first load; on page 2 of 3 it
            // shows, on page 3 of 3 it disappears.
            if (page.intValue < pageCount.intValue) {
                LoadMoreButton(moreTag, loading.value) { loadPage(page.intValue + 1) }
            }
        }
    }
}

/**
 * Loads page next and merges it into the shared states, with loading set for the whole call.
 */
internal suspend fun <T> loadInto(
    next: Int,
    load: suspend (Int) -> Triple<List<T>, Int, Int>,
    items: MutableState<List<T>>,
    page: MutableIntState,
    pageCount: MutableIntState,
    loading: MutableState<Boolean>,
    message: MutableState<String>,
) {
    loading.value = true
    runCatching { load(next) }
        .onSuccess { (loaded, number, count) ->
            items.value = if (next == 1) loaded else items.value + loaded
            // The page number is the one load returned, not next.
            page.intValue = number
            pageCount.intValue = count
            message.value = ""
        }
        .onFailure { if (it is CancellationException) throw it; message.value = it.message.orEmpty().ifBlank { "加载失败，请重试" } }
    // Reached after success or any failure other than cancellation, which is rethrown above.
    loading.value = false
}

/** The button under a paged list that loads its next page; it waits while a page is loading. */
@Composable
internal fun LoadMoreButton(tag: String, loading: Boolean, onLoad: () -> Unit) {
    // The button stays enabled while loading; a click is just ignored until the page arrives.
    OutlinedButton(
        onClick = { if (!loading) onLoad() },
        modifier = Modifier.fillMaxWidth().testTag(tag),
    ) { Text(if (loading) "正在加载…" else "加载更多") }
}
