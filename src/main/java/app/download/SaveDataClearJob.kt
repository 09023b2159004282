package app.download

import android.content.Context
import java.util.concurrent.CancellationException

class SaveDataClearJob(
    private val context: Context?,
    private val saveId: String,
    private val request: MoguDriveDownloadSpec
) : suspend (D2.B_2) -> Unit {
    override suspend fun invoke(scope: D2.B_2) {
        // The CancellationException branch must stay ahead of the Throwable branch. Since it is a
        // Throwable, a cancellation would otherwise be recorded with status 16.
        try {
            context!!
            ClearTask(context, saveId, request, null).invoke()
        } catch (e: CancellationException) {
            // report cancellation unless it was already handled for this id
            if (!SaveClearRegistry.handledIds.contains(saveId)) {
                val record = DownloadRecords.find(context!!, saveId)
                DownloadRecords.updateStatus(context, saveId, 4, record.fileName, request.title)
            }
        } catch (e: Throwable) {
            val record = DownloadRecords.find(context!!, saveId)
            DownloadRecords.updateStatus(context, saveId, 16, record.fileName, request.title, 1)
        } finally {
            // This runs after success, failure and cancellation alike, so the entries for saveId
            // are dropped from jobs, progress and handledIds on every path.
            SaveClearRegistry.jobs.remove(saveId)
            SaveClearRegistry.progress.remove(saveId)
            SaveClearRegistry.handledIds.remove(saveId)
        }
    }
}
