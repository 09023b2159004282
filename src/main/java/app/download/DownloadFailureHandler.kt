/*
 * Runs one stored download task through DownloadRegistry.downloadWithFallback and records the
 * outcome in ProgressDns. A cancellation is saved as paused. An I/O error from a still-tracked job
 * that was cancelled is also saved as paused. Neither is saved as paused if the entry is in
 * DownloadRegistry.cancelled. Other errors are logged and saved as failed with reason 1. Every
 * saved record keeps the byte counts already stored for the entry. After any outcome, the entry's
 * call, active task, job and cancelled mark are removed from the registry.
 */
package app.download

import android.app.DownloadManager.STATUS_FAILED
import android.app.DownloadManager.STATUS_PAUSED
import android.content.Context
import android.util.Log
import java.io.IOException
import java.util.concurrent.CancellationException

internal class DownloadFailureHandler(
    private val context: Context,
    private val appContext: Context,
    private val entryId: String,
    private val entry: StoredDownloadTask,
) {
    suspend fun run() {
        try {
            DownloadRegistry.downloadWithFallback(
                context = context,
                appContext = appContext,
                entryId = entryId,
                task = entry,
                sourceUrl = entry.url,
            )
        } catch (e: CancellationException) {
            onCancelled()
        } catch (e: IOException) {
            onIoFailure(e)
        } catch (e: Throwable) {
            onFailure(e)
        } finally {
            cleanup()
        }
    }

    private fun onCancelled() {
        // An entry marked in DownloadRegistry.cancelled gets no record here; otherwise only the
        // status changes to paused and the stored byte counts are kept.
        if (entryId !in DownloadRegistry.cancelled) {
            val existing = ProgressDns.loadProgress(context, entryId)
            ProgressDns.saveProgress(
                context = context,
                key = entryId,
                status = STATUS_PAUSED,
                totalBytes = existing.totalBytes,
                downloadedBytes = existing.downloadedBytes,
            )
        }
    }

    private fun onIoFailure(e: IOException) {
        val existing = ProgressDns.loadProgress(context, entryId)
        // An I/O error caused by cancelling a job that is still tracked counts as a pause.
        val isPaused = entryId !in DownloadRegistry.cancelled && (DownloadRegistry.jobs[entryId]?.isCancelled == true)
        if (isPaused) {
            ProgressDns.saveProgress(
                context = context,
                key = entryId,
                status = STATUS_PAUSED,
                totalBytes = existing.totalBytes,
                downloadedBytes = existing.downloadedBytes,
            )
        } else {
            // Any other I/O error is logged and stored as failed, including one for an entry
            // marked cancelled.
            Log.w("FenrotixDownload", "App direct download failed: ${e.message}", e)
            ProgressDns.saveProgress(
                context = context,
                key = entryId,
                status = STATUS_FAILED,
                totalBytes = existing.totalBytes,
                downloadedBytes = existing.downloadedBytes,
                failureReason = 1,
            )
        }
    }

    private fun onFailure(e: Throwable) {
        val existing = ProgressDns.loadProgress(context, entryId)
        Log.w("FenrotixDownload", "App direct download failed: ${e.message}", e)
        ProgressDns.saveProgress(
            context = context,
            key = entryId,
            status = STATUS_FAILED,
            totalBytes = existing.totalBytes,
            downloadedBytes = existing.downloadedBytes,
            failureReason = 1,
        )
    }

    /**
     * Runs from finally, so the registry is cleared even after a failure; the call is cancelled as
     * it is removed.
     */
    private fun cleanup() {
        DownloadRegistry.calls.remove(entryId)?.cancel()
        DownloadRegistry.activeTasks.remove(entryId)
        DownloadRegistry.jobs.remove(entryId)
        DownloadRegistry.cancelled.remove(entryId)
    }
}
