/*
 * Calls NodeRepository.updateNodes with the subscription download and the fastest-node selector as
 * a coroutine body, returning its result and ignoring the scope.
 */
package app.download

import android.content.Context
import app.ralsavo.NodeRepository
import app.ralsavo.NodeSelector
import kotlinx.coroutines.CoroutineScope

class DownloadSubscriptionCoroutine(
    private val context: Context,
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        // Passes on the application context, not the one given to the constructor.
        val applicationContext = context.applicationContext
        return NodeRepository.updateNodes(
            applicationContext,
            true,
            NodeRepository::downloadSubscription,
            NodeSelector::fastest,
        )
    }
}
