/*
 * Loads one feed page for a request and writes the result into the screen's Compose state.
 * Categories and tags are fetched only while they are empty. After the page fetch, the result is
 * dropped if another request now owns the shared slot. Visible posts replace the list on reset or
 * are merged into it otherwise, and the owning request releases the slot in the finally block.
 */
package app.download

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient
import com.fenrotix.game.data.CategoryDto
import com.fenrotix.game.data.GamePostDto
import com.fenrotix.game.data.TagDto
import kotlinx.coroutines.CancellationException

class PostFeedLoader(
    private val repository: PatreonAuthClient,
    private val request: HomeFeedRequest,
    private val session: OwnedSlot,
    private val categories: MutableState<List<CategoryDto>>,
    private val tags: MutableState<List<TagDto>>,
    private val posts: MutableState<List<GamePostDto>>,
    private val currentFilter: MutableState<HomeFeedQuery>,
    private val pageState: MutableIntState,
    private val pageCountState: MutableIntState,
    private val endReached: MutableState<Boolean>,
    private val errorMessage: MutableState<String>,
    private val refreshing: MutableState<Boolean>,
    private val loadingMore: MutableState<Boolean>
) {
    suspend fun load() {
        try {
            if (categories.value.isEmpty()) categories.value = repository.fetchConfig().items
            if (tags.value.isEmpty()) tags.value = repository.fetchTags().items
            val query = request.query
            val response = repository.fetchFilteredPage(request.page, query.category, query.tag, query.search)
            // A newer request has taken over; its result wins.
            if (session.owner != request) return
            // This means the server did not advance paging, for example page 3 was requested and
            // page 2 came back.
            if (!request.reset && response.page < request.page) error("加载下一页失败，请重试")
            // Search text or a tag outranks the category when choosing the tab kind.
            val kind = when {
                !query.search.isNullOrBlank() || query.tag != null -> FeedKind.General
                query.category != null -> FeedKind.Category
                else -> FeedKind.Home
            }
            val visible = response.items
                .filter { post -> AppConstants.isVisibleInTab(post, kind, query.category) }
            val hasOutdatedPost = response.items.any(AppConstants::isOutdated)
            val merged = if (request.reset) {
                AppConstants.filterPosts(visible.distinctBy { post -> post.id }, kind)
            } else AppConstants.mergeDistinctPosts(posts.value, visible, kind)
            posts.value = merged
            currentFilter.value = query
            pageState.intValue = response.page
            pageCountState.intValue = response.pageCount
            // Paging stops on the last page or as soon as any unfiltered item is outdated, so page
            // 2 of 5 with one outdated post still ends the feed.
            endReached.value = hasOutdatedPost || response.page >= response.pageCount
            errorMessage.value = ""
        } catch (error: CancellationException) {
            // Cancellation is rethrown so it is never shown as an error message.
            throw error
        } catch (error: Exception) {
            if (session.owner == request) errorMessage.value = error.message?.ifBlank { null } ?: "加载失败，请重试"
        } finally {
            // Only the owning request clears the flags, so a superseded load cannot end a newer
            // load's spinner.
            if (session.releaseIfOwner(request)) {
                refreshing.value = false
                loadingMore.value = false
            }
        }
    }
}
