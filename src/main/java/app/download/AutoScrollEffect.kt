package app.download

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.delay

internal class AutoScrollEffect(
    private val items: List<*>,
    private val pagerState: PagerState
) {
    /**
     * With zero or one item there is nothing to rotate, and returning here also avoids a modulo by
     * zero.
     */
    suspend fun run() {
        if (items.size <= 1) {
            return
        }
        while (true) {
            delay(5000)
            // Wraps back to the first page: page 2 of 3 goes to 0. The loop runs until the
            // coroutine is cancelled.
            val nextPage = (pagerState.currentPage + 1) % items.size
            pagerState.animateScrollToPage(nextPage)
        }
    }
}
