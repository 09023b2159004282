/*
 * Loads save slots for an installed game's package through SaveManager.fetchSlots. It stores the
 * list in runningPackages on success, or SaveManager's error message in saveList on failure.
 */
package app.download

import android.content.Context
import androidx.compose.runtime.MutableState
import app.api.SaveManager
import app.api.SaveSlot
import kotlin.coroutines.cancellation.CancellationException

suspend fun loadSaveListAction(
    context: Context,
    saveInfo: InstalledGame,
    runningPackages: MutableState<List<SaveSlot>?>,
    saveList: MutableState<String?>
) {
    runCatching { SaveManager.fetchSlots(context, saveInfo.packageName) }
        .onSuccess { value ->
            AppConstants.pixelDrainHosts
            runningPackages.value = value
        }
        .onFailure { e ->
            if (e is CancellationException) throw e
            AppConstants.pixelDrainHosts
            saveList.value = SaveManager.errorMessage("存档列表刷新失败", e)
        }
}
