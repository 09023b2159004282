/*
 * Raises the busy flag, then runs CopyArchiveFile on the IO dispatcher between a content URI built
 * from the installed package's name and sourceUri. It writes a success or failure message to the
 * message state and clears the flag afterwards.
 */
package app.download

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import app.api.CopyArchiveFile
import app.api.SaveManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BackupExporter(
    private val busyState: MutableState<Boolean>,
    private val context: Context,
    private val appInfo: InstalledGame,
    private val sourceUri: Uri,
    private val resultMessage: MutableState<String>,
) {

    suspend fun export() {
        AppConstants.writeStateBoolean(busyState, true)
        val result = runCatching {
            val uri = Uri.parse("content://${appInfo.packageName}.mssavemanager")
                .buildUpon().appendPath("v2").appendPath("backup").build()
            withContext(Dispatchers.IO, CopyArchiveFile(context, uri, sourceUri, null) as suspend CoroutineScope.() -> Unit)
        }
        if (result.isSuccess) resultMessage.value = "完整备份已导出为 ZIP"
        // runCatching also catches CancellationException, so it is rethrown here to keep
        // cancellation propagating. Any other error becomes a message built by
        // SaveManager.errorMessage.
        result.exceptionOrNull()?.let { error -> if (error is CancellationException) throw error; resultMessage.value = SaveManager.errorMessage("完整备份导出失败", error) }
        AppConstants.writeStateBoolean(busyState, false)
    }
}
