/*
 * Starts fetchLabel and fetchResult as two concurrent children of the receiver scope and returns
 * both lists in that order once both have finished.
 */
package app.ralsavo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/** Fetches both subscriptions concurrently. */
internal suspend fun CoroutineScope.fetchPair(
    source: (String) -> String,
): Pair<List<RalsaVoNode>?, List<RalsaVoNode>?> {
    val label = async {
        fetchLabel(source)
    }
    val result = async {
        fetchResult(source)
    }
    return Pair(label.await(), result.await())
}
