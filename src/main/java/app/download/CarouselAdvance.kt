package app.download

import androidx.compose.foundation.pager.PagerState

private suspend fun PagerState.carouselAdvance(items: List<*>) {
    // This wraps to page 0 after the last page: 3 items on page 2 gives 0. An empty list throws
    // ArithmeticException.
    val next = (currentPage + 1) % items.size
    animateScrollToPage(page = next)
}
