/*
 * Wraps a download request as a plain function value: each DownloadItem passed in is forwarded to
 * LinkUtils.startDownload, along with the scope, context and state holders captured at
 * construction.
 */
package app.download

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class DriveDownloadHandler(
    private val scope: CoroutineScope,
    private val repository: MutableState<Any?>,
    private val cache: MutableState<Any?>,
    private val context: Context,
    private val client: MutableState<Any?>,
    private val store: MutableState<Any?>,
    private val logger: MutableState<Any?>
    ) : (DownloadItem) -> Unit {
    /**
     * The store holder is passed on as the game argument.
     */
    override fun invoke(component: DownloadItem) {
        LinkUtils.startDownload(
            scope = scope,
            repository = repository,
            cache = cache,
            context = context,
            client = client,
            game = store,
            logger = logger,
            component = component
        )
    }
}
