/*
 * Fills the home lazy grid with one cell per post, then full-width rows for an empty state, a
 * status message, page controls and a loading indicator, each under its own condition. The class
 * is the grid's content lambda: it reads the shared state holders to pick which rows to add and
 * passes them unchanged to the empty-state and pagination composables.
 */
package app.download

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.api.SessionStore
import kotlinx.coroutines.CoroutineScope

/**
 * Most fields are only forwarded to HomeEmptyState and HomePagination; invoke itself reads only
 * posts, statusMessage, currentPage, totalPages and isLoading.
 */
class HomeGridContent(
    private val posts: MutableState<List<Any?>>,
    private val onPostClick: (Any?) -> Unit,
    private val downloadEnabled: Boolean,
    private val actions: HomeActions,
    private val coroutineScope: CoroutineScope,
    private val sessionStore: SessionStore,
    private val statusMessage: MutableState<String>,
    private val animatedContentScope: MutableState<Any?>,
    private val paginationMetadata: MutableState<Any?>,
    private val currentPage: MutableIntState,
    private val totalPages: MutableIntState,
    private val isLoading: MutableState<Boolean>,
    private val nextPageLoading: MutableState<Any?>,
    private val extraMetadata: MutableState<Any?>,
    private val headerParams: MutableState<Any?>,
    private val screenParams: MutableState<Any?>,
    private val itemClickHandler: MutableState<Any?>,
    private val currentTab: MutableState<Any?>,
    private val circleConfigs: MutableIntState,
    private val recentCirclesState: MutableState<Any?>,
    private val footerState: MutableState<Any?>,
) : (LazyGridScope) -> Unit {
    override fun invoke(grid: LazyGridScope) {
        // One cell per post in list order; no key is given, so cells are identified by position.
        grid.items(posts.value) { post ->
            HomePostItem(post, onPostClick, downloadEnabled)
        }

        // The empty state spans the whole row whatever the column count; when there are no posts
        // while loading, it and the loading indicator both show.
        if (posts.value.isEmpty()) {
            grid.item(span = { GridItemSpan(maxLineSpan) }) {
                HomeEmptyState(
                    coroutineScope,
                    statusMessage,
                    animatedContentScope,
                    paginationMetadata,
                    isLoading,
                    nextPageLoading,
                    extraMetadata,
                    headerParams,
                    screenParams,
                    itemClickHandler,
                    posts,
                    currentTab,
                    recentCirclesState,
                    footerState,
                    currentPage,
                    totalPages,
                    circleConfigs,
                    actions,
                    sessionStore,
                )
            }
        }

        // Shown only alongside posts; with an empty list, the message goes to the empty state
        // instead.
        if (statusMessage.value.isNotBlank() && posts.value.isNotEmpty()) {
            grid.item(span = { GridItemSpan(maxLineSpan) }) {
                HomeStatusMessage(statusMessage)
            }
        }

        // Page controls are only offered while more pages remain and nothing is loading.
        if (currentPage.intValue < totalPages.intValue && !isLoading.value) {
            // With page 2 of 5 and nothing loading, the controls show; on page 5 of 5, or when
            // totalPages is 0, they do not. The fixed key keeps the row's identity across
            // rebuilds.
            grid.item(key = "home-pagination", span = { GridItemSpan(maxLineSpan) }) {
                HomePagination(
                    coroutineScope,
                    statusMessage,
                    animatedContentScope,
                    paginationMetadata,
                    isLoading,
                    nextPageLoading,
                    extraMetadata,
                    headerParams,
                    screenParams,
                    itemClickHandler,
                    posts,
                    currentTab,
                    recentCirclesState,
                    footerState,
                    currentPage,
                    totalPages,
                    circleConfigs,
                    actions,
                    sessionStore,
                )
            }
        }

        // The indicator is always the last row.
        if (isLoading.value) {
            grid.item(span = { GridItemSpan(maxLineSpan) }) {
                HomeLoadingIndicator()
            }
        }
    }
}
