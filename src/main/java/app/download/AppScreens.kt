package app.download

import kotlinx.coroutines.launch

/**
 * R8 merged many unrelated top-level helpers and composables into this one facade; it holds only
 * the members that the app's files call, each doing what its callers show.
 */
object AppScreens {
    /**
     * Loads the first page ([reset]) or the next one of the home feed for the search text in [query],
     * the category in [selected] and the tag in [lastUpdated]. The request takes the [slot], so an
     * older load still running can no longer write its result.
     */
    @JvmStatic
    fun loadHomeFeed(
        slot: OwnedSlot,
        scope: kotlinx.coroutines.CoroutineScope,
        refreshing: androidx.compose.runtime.MutableState<Boolean>,
        loading: androidx.compose.runtime.MutableState<Boolean>,
        page: androidx.compose.runtime.MutableIntState,
        pageCount: androidx.compose.runtime.MutableIntState,
        loadingMore: androidx.compose.runtime.MutableState<Boolean>,
        items: androidx.compose.runtime.MutableState<List<com.fenrotix.game.data.GamePostDto>>,
        errorMessage: androidx.compose.runtime.MutableState<String>,
        query: androidx.compose.runtime.MutableState<String>,
        hasError: androidx.compose.runtime.MutableState<Boolean>,
        endReached: androidx.compose.runtime.MutableState<Boolean>,
        selected: androidx.compose.runtime.MutableState<Int?>,
        lastUpdated: androidx.compose.runtime.MutableState<Int?>,
        lastVisible: androidx.compose.runtime.MutableIntState,
        owner: androidx.compose.runtime.MutableState<HomeFeedQuery>,
        client: app.api.PatreonAuthClient,
        categoryState: androidx.compose.runtime.MutableState<List<com.fenrotix.game.data.CategoryDto>>,
        tagState: androidx.compose.runtime.MutableState<List<com.fenrotix.game.data.TagDto>>,
        reset: Boolean,
    ) {
        slot.lastUpdated += 1
        val request = HomeFeedRequest(
            slot.lastUpdated, HomeFeedQuery(selected.value, lastUpdated.value, query.value.trim()),
            if (reset) 1 else page.intValue + 1, reset,
        )
        slot.owner = request
        if (reset) {
            refreshing.value = true
            lastVisible.intValue = 0
        } else {
            loadingMore.value = true
        }
        loading.value = true
        hasError.value = false
        scope.launch {
            PostFeedLoader(
                client, request, slot, categoryState, tagState, items, owner, page, pageCount, endReached,
                errorMessage, refreshing, loadingMore,
            ).load()
            // The loader leaves the flags to the request that still owns the slot
            if (slot.owner == null) {
                loading.value = false
                hasError.value = errorMessage.value.isNotBlank()
            }
        }
    }

    /**
     * Shows the feed for the filter chip [label]: "全部" clears the category and tag, a category name
     * picks that category, a tag name that tag; then the first page loads again.
     */
    @JvmStatic
    fun applyCategoryFilter(
        scope: kotlinx.coroutines.CoroutineScope,
        items: androidx.compose.runtime.MutableState<List<com.fenrotix.game.data.GamePostDto>>,
        errorMessage: androidx.compose.runtime.MutableState<String>,
        searchState: androidx.compose.runtime.MutableState<String>,
        categoryState: androidx.compose.runtime.MutableState<List<com.fenrotix.game.data.CategoryDto>>,
        tagState: androidx.compose.runtime.MutableState<List<com.fenrotix.game.data.TagDto>>,
        loadingMore: androidx.compose.runtime.MutableState<Boolean>,
        refreshing: androidx.compose.runtime.MutableState<Boolean>,
        loading: androidx.compose.runtime.MutableState<Boolean>,
        query: androidx.compose.runtime.MutableState<String>,
        hasError: androidx.compose.runtime.MutableState<Boolean>,
        endReached: androidx.compose.runtime.MutableState<Boolean>,
        selected: androidx.compose.runtime.MutableState<Int?>,
        lastUpdated: androidx.compose.runtime.MutableState<Int?>,
        owner: androidx.compose.runtime.MutableState<HomeFeedQuery>,
        page: androidx.compose.runtime.MutableIntState,
        pageCount: androidx.compose.runtime.MutableIntState,
        lastVisible: androidx.compose.runtime.MutableIntState,
        slot: OwnedSlot,
        client: app.api.PatreonAuthClient,
        label: String,
    ) {
        searchState.value = label
        selected.value = categoryState.value.firstOrNull { it.name == label }?.id
        lastUpdated.value = if (selected.value == null) tagState.value.firstOrNull { it.name == label }?.id else null
        loadHomeFeed(
            slot, scope, refreshing, loading, page, pageCount, loadingMore, items, errorMessage, query, hasError,
            endReached, selected, lastUpdated, lastVisible, owner, client, categoryState, tagState, true,
        )
    }

    @JvmField
    val pixelDrainHosts: List<String> = AppConstants.pixelDrainHosts

    /** The files behind a post's download method (ContinuationState is this call's decompiled frame). */
    @JvmStatic
    suspend fun resolveDownload(context: android.content.Context, download: com.fenrotix.game.data.DownloadDto): ResolvedDownloadFolder? =
        DownloadTargetResolver(context, download)()
    /** The auth card's mode tabs under the name their restart lambda (FlaggedTaskInvoker) calls. */
    @JvmStatic
    @androidx.compose.runtime.Composable
    fun AuthTabRow(mode: String, busy: Boolean, onMode: (String) -> Unit) = AuthModeTabs(mode, busy, onMode)

    /** A message telling that something went well, in the success colour. */
    @JvmStatic
    @androidx.compose.runtime.Composable
    fun SuccessStatusBanner(message: String) = HtmlText(message, color = app.theme.AppColors.statusOk)

    @JvmStatic
    @androidx.compose.runtime.Composable
    fun PageWebView(html: String) = LinkUtils.PageWebView(html)
    @JvmStatic
    @androidx.compose.runtime.Composable
    fun DownloadGroupContent(group: DownloadTaskGroup, states: Map<String, DownloadFileProgress>, onSelect: () -> Unit,
        onStart: () -> Unit, onPause: () -> Unit, onOpen: () -> Unit, onDelete: () -> Unit) =
        app.download.DownloadGroupContent(group, states, onSelect, onStart, onPause, onOpen, onDelete)
}
