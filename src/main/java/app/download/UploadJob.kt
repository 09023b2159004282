/*
 * Binds every input of a backup restore, then runs it when invoked with a coroutine scope. The
 * restoring flag, the include toggles, the bridge info, the result, the message and the slot list
 * are passed on as state objects, not values. So the restore reads and writes the same states the
 * caller holds.
 */
package app.download

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import app.api.SaveBridgeInfo
import app.api.SaveOperationResult
import app.api.SaveSlot
import kotlinx.coroutines.CoroutineScope

/**
 * The backup restore that UploadStartAction launches (the restore dialog's "确认排队恢复"): the run of
 * [restoreBackupWrapper] on the same states.
 */
class UploadJob(
    private val restoring: MutableState<Boolean>,
    private val context: Context,
    private val game: InstalledGame,
    private val uri: Uri,
    private val includeData: MutableState<Boolean>,
    private val includeSettings: MutableState<Boolean>,
    private val bridgeInfo: MutableState<SaveBridgeInfo?>,
    private val result: MutableState<SaveOperationResult?>,
    private val message: MutableState<String>,
    private val slots: MutableState<List<SaveSlot>?>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * A new restoreBackupWrapper is built on each call and applied at once to the given scope. Its
     * suspend result is this invoke's result.
     */
    override suspend fun invoke(scope: CoroutineScope) =
        restoreBackupWrapper(restoring, context, game, uri, includeData, includeSettings, bridgeInfo, result, message, slots)(scope)
}
