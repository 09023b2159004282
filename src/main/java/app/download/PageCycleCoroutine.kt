package app.download

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

/** Scrolls the pager one page back, wrapping around to the last page. */
class PageCycleCoroutine(
    private val pages: List<*>,
    private val pagerState: PagerState,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Example with 5 pages: page 0 gives -1, and (5 - 1) % 5 is 4. The pages list must not be
        // empty.
        val previousPage = pagerState.currentPage - 1
        val targetPage = (pages.size + previousPage) % pages.size
        pagerState.animateScrollToPage(targetPage)
    }
}
