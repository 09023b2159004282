package app.download

import android.content.Context
import androidx.compose.runtime.MutableState
import app.api.BridgeInfoLoader
import app.api.SaveBridgeInfo
import app.api.SaveManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Refresh of the save-management panel: asks the game's bridge for its state again. A failure
 * leaves no state and its message; [recoverable] tells whether launching the game may help (the
 * game is offline), and [reloadSlots] is set so that the slot list follows a fresh state.
 */
class RefreshSaveAction(
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val message: MutableState<String>,
    private val recoverable: MutableState<Boolean>,
    private val context: Context,
    private val game: InstalledGame,
    private val saveState: MutableState<SaveBridgeInfo?>,
    private val reloadSlots: MutableState<Boolean>,
) : () -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        scope.launch {
            loading.value = true
            message.value = ""
            val attempt = runCatching {
                (BridgeInfoLoader(context, null, game.packageName) as suspend CoroutineScope.() -> SaveBridgeInfo).invoke(this)
            }
            attempt.onFailure { if (it is CancellationException) throw it }
            saveState.value = attempt.getOrNull()
            val error = attempt.exceptionOrNull()
            recoverable.value = error != null && SaveManager.isGameOfflineError(error)
            if (error != null) message.value = SaveManager.errorMessage("无法连接存档服务", error)
            reloadSlots.value = attempt.isSuccess
            loading.value = false
        }
    }
}
