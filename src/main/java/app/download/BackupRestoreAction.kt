/*
 * Returns a suspend block that restores a backup from a uri for an installed game. The restore
 * runs under SaveManager's per-package slot lock. restoringState is true while the block works,
 * the outcome text goes to messageState, and a successful restore refreshes the slot list.
 */
package app.download

import android.net.Uri
import androidx.compose.runtime.MutableState
import app.api.SaveManager
import app.api.SaveOperationResult
import app.api.SaveBridgeInfo
import app.api.SaveSlot
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

internal fun restoreBackupWrapper(restoringState: MutableState<Boolean>, context: android.content.Context, installed: InstalledGame, uri: Uri, includeData: MutableState<Boolean>, includeSettings: MutableState<Boolean>, deferredFlag: MutableState<SaveBridgeInfo?>, resultState: MutableState<SaveOperationResult?>, messageState: MutableState<String>, resultListState: MutableState<List<SaveSlot>?>): suspend CoroutineScope.() -> Unit = {
    restoringState.value = true
    val packageName = installed.packageName
    val attempt =
        runCatching {
            // Settings are restored only when the user asked for them and the bridge capabilities
            // contain "deferred_restore"; a null deferredFlag or null capabilities counts as
            // false.
            SaveManager.withSlotLock(packageName) { app.api.restoreBackupWrapper(context, uri, packageName, includeData.value, includeSettings.value && deferredFlag.value?.capabilities?.contains("deferred_restore") == true) }
        }
    val result = attempt.getOrNull()
    if (result != null) {
        // Only a queued result is stored in resultState; a finished one updates only the message.
        if (result.isQueued) resultState.value = result
        messageState.value = SaveManager.describeResult(result, if (result.isOk) "备份已恢复" else "恢复失败")
        // If refetching slots throws or returns null, the previous list is kept.
        if (result.isOk) resultListState.value = runCatching { SaveManager.fetchSlots(context, packageName) }.getOrNull() ?: resultListState.value
    }
    val error = attempt.exceptionOrNull()
    if (error != null) {
        // Cancellation is rethrown so that the coroutine stops; any other error becomes a failure
        // message instead.
        if (error is CancellationException) throw error
        messageState.value = SaveManager.errorMessage("恢复失败", error)
    }
    restoringState.value = false
}
