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
            GoogleDriveDownloader(context, request, taskKey).download()
        } catch (cancelled: CancellationException) {
            // A cancellation after the task is marked completed leaves its saved status as is;
            // otherwise status 4 is saved with the last stored progress and total.
            if (!DownloadFiles.completedDownloads.contains(taskKey)) {
                val snapshot = ProgressDns.loadProgress(context, taskKey)
                ProgressDns.saveProgress(context, taskKey, 4, snapshot.downloadedBytes, snapshot.totalBytes)
            }
        } catch (error: IOException) {
            val snapshot = ProgressDns.loadProgress(context, taskKey)
            // An IOException counts as a cancel only if the task had not completed and its future
            // was cancelled; any other IOException is saved as failed with the extra argument 1.
            if (!DownloadFiles.completedDownloads.contains(taskKey) && DownloadFiles.byUrl[taskKey]?.isCancelled == true) {
                ProgressDns.saveProgress(context, taskKey, 4, snapshot.downloadedBytes, snapshot.totalBytes)
            } else {
                Log.w(TAG, "Google Drive download failed: ${error.message}", error)
                ProgressDns.saveProgress(context, taskKey, 16, snapshot.downloadedBytes, snapshot.totalBytes, 1)
            }
        } catch (error: Throwable) {
            val snapshot = ProgressDns.loadProgress(context, taskKey)
            Log.w(TAG, "Google Drive download failed: ${error.message}", error)
            ProgressDns.saveProgress(context, taskKey, 16, snapshot.downloadedBytes, snapshot.totalBytes, 1)
        } finally {
            // Runs on every outcome, so none of these maps keeps an entry for taskKey once the
            // task ends.
            DownloadFiles.activeDownloads.remove(taskKey)?.cancel()
            DownloadFiles.byId.remove(taskKey)
            DownloadFiles.byUrl.remove(taskKey)
            DownloadFiles.completedDownloads.remove(taskKey)
        }
    }
}
