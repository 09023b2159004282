package app.download

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

suspend fun rotateSource(scheduler: PagerState, items: List<*>) {
    // Wraps after the last item, e.g. index 2 of 3 gives 0.
    val nextIndex = (scheduler.currentPage + 1) % items.size
    scheduler.animateScrollToPage(nextIndex)
}

/** The pager's rotation to the next source as PagerStepAction launches it. */
class SourceRotator(private val items: List<*>, private val pagerState: PagerState) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = rotateSource(pagerState, items)
}
