/*
 * Steps a pager back one page with wraparound, both as a suspend function and as a suspend
 * callback class.
 */
package app.download

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

suspend fun scrollToPreviousItem(
    pagerState: PagerState,
    items: List<*>
) {
    // Adding items.size keeps the index non-negative: on page 0 of 5, (0 - 1 + 5) % 5 = 4. items
    // must not be empty, since its size is the divisor.
    val newIndex = (pagerState.currentPage - 1 + items.size) % items.size
    pagerState.scrollToPage(newIndex)
}

/** The pager's "previous" jump as PagerStepAction launches it. */
class ScrollToPreviousItem(private val items: List<*>, private val pagerState: PagerState) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = scrollToPreviousItem(pagerState, items)
}
