/*
 * Polls the server for a pending save-slot operation until it leaves the queued or busy state. It
 * then clears the busy marker, shows the result text, reloads the slot list on success and drops a
 * deleted slot from the selection.
 */
package app.download

import android.content.Context
import androidx.compose.runtime.MutableState
import app.api.SaveManager
import app.api.SaveOperationResult
import app.api.SaveSlot
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.slotOperation(
    slotOperationBusy: MutableState<SaveOperationResult?>,
    context: Context,
    environment: InstalledGame,
    statusText: MutableState<String?>,
    slots: MutableState<List<SaveSlot>>,
    selectedSlotIds: MutableState<Set<String>>,
) {
    val operation = slotOperationBusy.value ?: return
    // There is nothing to poll without a pending operation or an id, and these returns leave every
    // state as it was.
    val operationId = operation.operationId.ifBlank { return }
    var operationType = ""
    var slotId = ""
    delay(900L)
    while (true) {
        val result = runCatching {
            withContext(Dispatchers.IO) {
                SaveManager.fetchOperationStatus(
                    context = context,
                    operationId = operationId,
                    gameId = environment.packageName,
                )
            }
        }
        // Cancellation is rethrown so the scope can stop; any other error shows a message and ends
        // polling.
        result.onFailure { error ->
            if (error is CancellationException) throw error
            statusText.value = SaveManager.errorMessage("操作状态读取失败", error)
            return
        }

        val status = result.getOrThrow()
        // Still running: wait and poll again
        if (status.isQueued || status.status == "BUSY") {
            delay(900L)
            continue
        }

        // Blank fields in the reply fall back to the values the pending operation started with.
        operationType = status.operationType.ifBlank { operation.operationType }
        slotId = status.slotId.ifBlank { operation.slotId }
        slotOperationBusy.value = null
        statusText.value = SaveManager.describeResult(status, "存档操作完成")

        if (status.isOk) {
            slots.value = runCatching {
                SaveManager.fetchSlots(context, environment.packageName)
            }.getOrElse {
                if (operationType == "delete_slot") {
                    slots.value.filterNot { it.slotId == slotId }
                } else {
                    slots.value
                }
            }
        }
        break
    }

    if (operationType == "delete_slot" && slotId.isNotBlank()) {
        selectedSlotIds.value = selectedSlotIds.value - slotId
    }
}
