/*
 * Runs a MediaFireLoadCoroutine for saveId and records the outcome in ProgressDns, keeping the
 * stored byte counts. A cancellation writes status 4 unless failedFiles already holds the id. Any
 * other throwable writes status 16 with an extra 1.
 */
package app.download

import android.content.Context
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

class SaveDataClearJob(
    private val context: Context?,
    private val saveId: String,
    private val request: MoguDriveDownloadSpec
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            context!!
            MediaFireLoadCoroutine(context, saveId, request).invoke(scope)
        } catch (e: CancellationException) {
            // report cancellation unless it was already handled for this id
            if (!ChunkDownloader.failedFiles.contains(saveId)) {
                val record = ProgressDns.loadProgress(context!!, saveId)
                ProgressDns.saveProgress(context, saveId, 4, record.downloadedBytes, record.totalBytes)
            }
        } catch (e: Throwable) {
            val record = ProgressDns.loadProgress(context!!, saveId)
            ProgressDns.saveProgress(context, saveId, 16, record.downloadedBytes, record.totalBytes, 1)
        } finally {
            // The finally block runs on every exit path, so the id is removed from fileLocks,
            // activeFiles and failedFiles however the load ends.
            ChunkDownloader.fileLocks.remove(saveId)
            ChunkDownloader.activeFiles.remove(saveId)
            ChunkDownloader.failedFiles.remove(saveId)
        }
    }
}
