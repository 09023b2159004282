package app.download

import android.content.Context
import android.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import java.io.IOException

private const val TAG = "GameDriveDownload"

class DriveDownloadTask(
    private val context: Context,
    private val request: GoogleDriveDownloadSpec,
    private val taskKey: String
) : suspend (CoroutineScope) -> Unit {
    // Saved status codes: 4 = cancelled, 16 = failed
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            GoogleDriveDownloader(context, request, taskKey).invoke()
        } catch (cancelled: CancellationException) {
            // A cancellation after the task is marked completed leaves its saved status as is;
            // otherwise status 4 is saved with the last stored progress and total.
            if (!completedDownloads.contains(taskKey)) {
                val snapshot = loadProgress(context, taskKey)
                saveProgress(context, taskKey, 4, snapshot.progress, snapshot.total)
            }
        } catch (error: IOException) {
            val snapshot = loadProgress(context, taskKey)
            // An IOException counts as a cancel only if the task had not completed and its future
            // was cancelled; any other IOException is saved as failed with the extra argument 1.
            if (!completedDownloads.contains(taskKey) && activeFutures[taskKey]?.isCancelled == true) {
                saveProgress(context, taskKey, 4, snapshot.progress, snapshot.total)
            } else {
                Log.w(TAG, "Google Drive download failed: ${error.message}", error)
                saveProgress(context, taskKey, 16, snapshot.progress, snapshot.total, 1)
            }
        } catch (error: Throwable) {
            val snapshot = loadProgress(context, taskKey)
            Log.w(TAG, "Google Drive download failed: ${error.message}", error)
            saveProgress(context, taskKey, 16, snapshot.progress, snapshot.total, 1)
        } finally {
            // Runs on every outcome, so none of these maps keeps an entry for taskKey once the
            // task ends.
            activeFuturesById.remove(taskKey)?.cancel()
            activeDownloads.remove(taskKey)
            activeFutures.remove(taskKey)
            completedDownloads.remove(taskKey)
        }
    }
}
