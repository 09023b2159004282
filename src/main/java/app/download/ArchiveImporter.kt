/*
 * Imports one picked save file into a game's save slot and reports each stage through Compose
 * state. run() resolves the picked file's display name off the main thread, rejects names that
 * fail the save-file check, then calls SaveManager.importSave inside SaveManager.withSlotLock for
 * the game. The result picks the final dialog message, may refresh the slot list or publish a
 * queued status, and clears the in-progress flag. Every exit path other than a cancellation writes
 * a finished SaveImportDialogState.
 */
package app.download

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.compose.runtime.MutableState
import app.api.DisplayNameResolver
import app.api.SaveManager
import app.api.SaveOperationResult
import app.api.SaveSlot
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Owns no state of its own: it writes the dialog state and the busy flag, replaces slotsState
 * after a successful import, and sets statusState only for a queued result.
 */
internal class ArchiveImporter(
    private val archiveUri: Uri,
    private val archiveName: String,
    private val inProgressState: MutableState<Boolean>,
    private val resultState: MutableState<SaveImportDialogState?>,
    private val appContext: Context,
    private val gameSource: InstalledGame,
    private val slotsState: MutableState<List<SaveSlot>>,
    private val statusState: MutableState<SaveOperationResult?>,
) {
    /**
     * Must run in a coroutine; only the name lookup moves to Dispatchers.IO, and the import runs
     * on the caller's dispatcher.
     */
    suspend fun run() {
        val gameId = gameSource.packageName
        AppConstants.writeStateBoolean(inProgressState, true)
        // Shown before the name is known, so the dialog opens with a generic source label.
        resultState.value =
            SaveImportDialogState(
                source = archiveUri,
                sourceName = "所选存档",
                targetSlot = archiveName,
            )
        // Any failure but a cancellation while resolving the name becomes an empty string, which
        // then fails the file check below.
        val fileName =
            kotlin.runCatching {
                withContext(Dispatchers.IO) {
                    DisplayNameResolver(appContext, archiveUri).resolve()
                }
            }.onFailure { if (it is CancellationException) throw it }.getOrNull().orEmpty()
        // With archiveName "slot1", "Backup.SAVE" passes because the suffix check ignores case,
        // but a file named "persistent" fails. With archiveName "persistent", the file
        // "persistent" passes.
        val isSaveFile =
            fileName.endsWith(".save", ignoreCase = true) ||
                (archiveName.contains("persistent") && fileName.contains("persistent"))
        if (!isSaveFile) {
            // A blank resolved name falls back to a generic label, so the dialog never shows an
            // empty source.
            resultState.value =
                SaveImportDialogState(
                    source = archiveUri,
                    sourceName = fileName.ifBlank { "所选文件" },
                    targetSlot = archiveName,
                    inProgress = false,
                    status = "INVALID_SAVE",
                    message = "请选择 .save 格式的存档文件或 persistent 文件",
                )
            AppConstants.writeStateBoolean(inProgressState, false)
            return
        }

        // Replaces the placeholder label with the real file name while the import runs.
        resultState.value =
            SaveImportDialogState(
                source = archiveUri,
                sourceName = fileName,
                targetSlot = archiveName,
            )
        // fold is inline, so the return inside onFailure leaves run() itself. Cancellation is
        // rethrown, and any other error becomes a finished dialog whose status depends on
        // SaveManager.isGameOfflineError.
        val importResult =
            kotlin
                .runCatching {
                    SaveManager.withSlotLock(gameId) {
                        SaveManager.importSave(appContext, archiveUri, archiveName, gameId)
                    }
                }.fold(
                    onSuccess = { result -> result },
                    onFailure = { error ->
                        if (error is CancellationException) throw error
                        Log.e("FenrotixSave", "Import $gameId/$archiveName failed", error)
                        val offlineError = SaveManager.isGameOfflineError(error)
                        val status = if (offlineError) "PROVIDER_UNAVAILABLE" else "ERROR"
                        val message =
                            if (offlineError) {
                                "游戏当前不在线。请先启动游戏进入主界面，可保持前台或切到后台，然后返回重试。"
                            } else {
                                SaveManager.errorMessage("导入失败，请重试", error)
                            }
                        resultState.value =
                            SaveImportDialogState(
                                source = archiveUri,
                                sourceName = fileName,
                                targetSlot = archiveName,
                                inProgress = false,
                                status = status,
                                message = message,
                            )
                        AppConstants.writeStateBoolean(inProgressState, false)
                        return
                    },
                )
        Log.i(
            "FenrotixSave",
            "Import $gameId/$archiveName returned status=${importResult.status}, message=${importResult.message}",
        )
        // The slot list is refreshed only on an ok result; if the refresh fails, the error is
        // logged and slotsState keeps its old list.
        if (importResult.isOk) {
            kotlin
                .runCatching {
                    SaveManager.fetchSlots(appContext, gameId)
                }.onFailure { error ->
                    Log.w("FenrotixSave", "Could not refresh slots after importing $gameId/$archiveName", error)
                }.onSuccess { slots ->
                    slotsState.value = slots
                }
        }
        if (importResult.isQueued) {
            statusState.value = importResult
        }
        // For an ok result with archiveName "slot1", the target reads "slot1.save"; any name
        // containing "persistent" reads just "persistent". Results that are neither ok nor queued
        // get their text from SaveManager.describeResult.
        val finalMessage =
            when {
                importResult.isOk ->
                    "存档已成功导入到 ${if (!archiveName.contains("persistent")) "$archiveName.save" else "persistent"}。"

                importResult.isQueued ->
                    "导入成功。请返回游戏，并重新打开存档界面查看。"

                else ->
                    SaveManager.describeResult(
                        result = importResult,
                        success = "导入失败",
                    )
            }
        resultState.value =
            SaveImportDialogState(
                source = archiveUri,
                sourceName = fileName,
                targetSlot = archiveName,
                inProgress = false,
                status = importResult.status,
                message = finalMessage,
            )
        AppConstants.writeStateBoolean(inProgressState, false)
    }

    /**
     * Starts run() in the given scope and returns the Job; the outcome arrives only through the
     * state objects.
     */
    fun launchIn(scope: CoroutineScope) = scope.launch { run() }
}
