package app.download

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState

/**
 * Starts the game from the save-management panel (mode 0 after a failed connection, 1 to let the
 * game register its saves, 2 to run a queued operation) through [launcher], whose result refreshes
 * the panel once the user is back.
 */
class SaveLaunchAction(
    private val context: Context,
    private val game: InstalledGame,
    private val message: MutableState<String>,
    private val launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val mode: Int,
) : () -> Unit {
    override fun invoke() {
        val intent = context.packageManager.getLaunchIntentForPackage(game.packageName)
        if (intent == null) {
            message.value = "无法启动该游戏"
            return
        }
        runCatching { launcher.launch(intent) }.onFailure { message.value = "启动失败" }
    }
}
