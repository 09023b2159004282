/*
 * Moves a pager forward one page every five seconds until its coroutine is cancelled.
 */
package app.download

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.delay

@OptIn(ExperimentalFoundationApi::class)
private suspend fun autoSlideLoop(imageUrls: List<String>, pagerState: PagerState) {
    if (imageUrls.size <= 1) return
    delay(5000L)
    while (true) {
        // With 3 pages, page 2 wraps to 0.
        pagerState.animateScrollToPage((pagerState.currentPage + 1) % imageUrls.size)
        delay(5000L)
    }
}
