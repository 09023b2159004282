/*
 * Serves as the click callback for a download item: it clears the downloading flag and then passes
 * the chosen DownloadDto to AppConstants.startDownload, together with the shared Compose states,
 * coroutine scope and context.
 */
package app.download

import android.content.Context
import androidx.compose.runtime.MutableState
import com.fenrotix.game.data.DownloadDto
import kotlinx.coroutines.CoroutineScope

internal class DownloadClickHandler(
    private val downloadingState: MutableState<Boolean>,
    private val dataSource: CoroutineScope,
    private val progressState: MutableState<*>,
    private val statusState: MutableState<*>,
    private val titleState: MutableState<*>,
    private val urlState: MutableState<*>,
    private val pathState: MutableState<*>,
    private val sizeState: MutableState<*>,
    private val pendingState: MutableState<*>,
    private val context: Context,
) : (DownloadDto) -> Unit {
    override fun invoke(download: DownloadDto) {
        // The flag is reset before the call, so it is already false while startDownload runs.
        downloadingState.value = false
        AppConstants.startDownload(dataSource, progressState, statusState, titleState, urlState, pathState, sizeState, pendingState, context, download)
    }
}
