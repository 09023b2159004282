package app.download

import android.content.Context
import androidx.compose.runtime.MutableState
import app.api.SaveManager
import app.api.SaveOperationResult
import app.api.SaveSlot
import app.api.deleteSlotJob
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

/**
 * A confirmed slot delete (LoadPostAction's job). The game runs it at its next safe point: a queued
 * delete goes to [pending], whose poll takes the slot out of [deleting]; one already done refreshes [slots].
 */
class ArchiveDeleter(
    private val slots: MutableState<List<SaveSlot>>,
    private val context: Context,
    private val game: InstalledGame,
    private val slot: SaveSlot,
    private val pending: MutableState<SaveOperationResult?>,
    private val message: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val deleting: MutableState<Set<String>>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        busy.value = true
        val result = runCatching { deleteSlotJob(context, game.packageName, slot.slotId) }
            .onFailure { if (it is CancellationException) throw it; message.value = SaveManager.errorMessage("存档删除失败", it) }
            .getOrNull()
        if (result != null) {
            if (result.isQueued) pending.value = result
            message.value = SaveManager.describeResult(result, "存档已删除")
            if (result.isOk) slots.value = runCatching { SaveManager.fetchSlots(context, game.packageName) }.getOrElse { slots.value - slot }
        }
        if (result?.isQueued != true) deleting.value -= slot.slotId
        busy.value = false
    }
}
