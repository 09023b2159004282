/*
 * Exports one save slot's data to Downloads as a coroutine job. It raises busy, runs the copy on
 * the IO dispatcher, and writes a success or failure text into message before lowering busy.
 */
package app.download

import android.content.Context
import androidx.compose.runtime.MutableState
import app.api.SaveManager
import app.api.SaveSlot
import app.api.copyToDownloads
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** A slot's export (LoadDataAction's job): copies its data into Downloads; [busy] while it copies, the result to [message]. */
class LoadDataJob(
    private val slot: SaveSlot,
    private val busy: MutableState<Boolean>,
    private val context: Context,
    private val message: MutableState<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        busy.value = true
        // Cancellation is rethrown rather than shown as an export failure. Any other error is
        // worded by SaveManager.errorMessage.
        message.value = runCatching {
            withContext(Dispatchers.IO) {
                // The file is named after the slot id with a .save suffix.
                copyToDownloads(context, slot.dataUri, "${slot.slotId}.save", "application/vnd.com.example.renpy-save")
            }
        }.fold({ "存档已导出到下载目录" }, { if (it is CancellationException) throw it; SaveManager.errorMessage("存档导出失败", it) })
        busy.value = false
    }
}
