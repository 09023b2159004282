/*
 * Moves a pager one page forward with animation, wrapping from the last page to the first.
 */
package app.download

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

private suspend fun PagerState.carouselAdvance(items: List<*>) {
    // Wraps around, e.g. with 3 items page 2 goes to 0; items must be non-empty since the modulo
    // divides by its size.
    val next = (currentPage + 1) % items.size
    animateScrollToPage(page = next)
}

/** The pager's "next" step as PagerStepAction launches it. */
class CarouselAdvance(private val items: List<*>, private val pagerState: PagerState) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = pagerState.carouselAdvance(items)
}
