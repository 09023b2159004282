/*
 * Wraps one call to AppConstants.loadDownloads as a suspend function value that the download
 * button can run with a scope. Its results come back only through the MutableState holders it is
 * given.
 */
package app.download

import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient
import com.fenrotix.game.data.DownloadDto
import com.fenrotix.game.data.GamePostDto
import kotlinx.coroutines.CoroutineScope

/** The download button's job: loads the post's download methods and opens the methods dialog on them. */
class DownloadOptionJob(
    private val client: PatreonAuthClient,
    private val post: GamePostDto,
    private val onLoaded: () -> Unit,
    private val loading: MutableState<Boolean>,
    private val note: MutableState<String>,
    private val options: MutableState<List<DownloadDto>>,
    private val dialogShown: MutableState<Boolean>,
    private val message: MutableState<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The job keeps no state of its own, so invoking it again reloads into the same holders.
        AppConstants.loadDownloads(client, post, onLoaded, loading, note, options, dialogShown, message, true)
    }
}
