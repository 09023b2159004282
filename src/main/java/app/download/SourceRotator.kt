package app.download

import androidx.compose.foundation.pager.PagerState

suspend fun rotateSource(scheduler: PagerState, items: List<*>) {
    // Wraps after the last item, e.g. index 2 of 3 gives 0.
    val nextIndex = (scheduler.currentPage + 1) % items.size
    scheduler.animateScrollToPage(nextIndex)
}
