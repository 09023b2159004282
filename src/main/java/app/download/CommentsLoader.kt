/*
 * Loads one page of comments from the repository and writes the result into Compose state holders.
 * With reset it fetches page 1 under the loading flag and replaces the list. Otherwise it fetches
 * the page after the current one under the refreshing flag and appends to the list. Both flags are
 * cleared after a success or a non-cancellation failure.
 */
package app.download

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient
import kotlin.coroutines.cancellation.CancellationException

class CommentsLoader(
    private val reset: Boolean,
    private val loadingState: MutableState<Boolean>,
    private val refreshingState: MutableState<Boolean>,
    private val repository: PatreonAuthClient,
    private val pageState: MutableIntState,
    private val itemsState: MutableState<List<Any>>,
    private val pageCountState: MutableIntState,
    private val errorMessageState: MutableState<String>
) {
    suspend fun load() {
        if (reset) {
            loadingState.value = true
        } else {
            refreshingState.value = true
        }
        runCatching {
            // Example: with pageState at 3 and reset false, page 4 is requested; reset always
            // restarts at page 1.
            val nextPage = if (reset) 1 else pageState.intValue + 1
            repository.fetchComments(nextPage)
        }
            .onSuccess { page ->
                itemsState.value = if (reset) page.items else itemsState.value + page.items
                // The page number comes from the response rather than from nextPage, so the next
                // append continues from what was returned.
                pageState.intValue = page.page
                pageCountState.intValue = page.pageCount
                errorMessageState.value = ""
            }
            .onFailure { error ->
                if (error is CancellationException) throw error
                errorMessageState.value = error.message.orEmpty()
            }
        loadingState.value = false
        refreshingState.value = false
    }
}
