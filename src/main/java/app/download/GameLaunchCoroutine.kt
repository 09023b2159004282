package app.download

import android.content.Context
import androidx.compose.runtime.MutableState
import app.api.SaveSlot
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * The coroutine LaunchRunnable starts when the game's slot table changes: it reloads the slot list
 * into state, or the error text into message. completion is the slot the Java caller fills with
 * null.
 */
class GameLaunchCoroutine(
    private val context: Context,
    private val game: InstalledGame,
    private val state: MutableState<List<SaveSlot>?>,
    private val message: MutableState<String?>,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = loadSaveListAction(context, game, state, message)
}
