package app.download

import android.content.Context
import androidx.compose.runtime.MutableState
import app.api.SaveSlot
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * The saves screen's slot-list refresh (DataRefreshCoroutine starts it in the screen's scope): the
 * game's slots into [slots], a failure's text into [status]; ids in [selected] that are no longer
 * listed drop out. [loading] is set while it runs, and [reload] (the request) is cleared when done.
 */
class SaveListLoader(
    private val slots: MutableState<List<SaveSlot>?>,
    private val selected: MutableState<Set<String>>,
    private val loading: MutableState<Boolean>,
    private val context: Context,
    private val game: InstalledGame,
    private val status: MutableState<String?>,
    private val reload: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    /** FormSubmitAction's form (kind 0): its form states hold the list's, and the frame's continuation comes last. */
    @Suppress("UNCHECKED_CAST")
    constructor(
        slots: MutableState<Any?>,
        selected: MutableState<Any?>,
        loading: MutableState<Any?>,
        context: Context,
        game: SaveListSource,
        status: MutableState<Any?>,
        reload: MutableState<Any?>,
        completion: Continuation<Unit>?,
    ) : this(
        slots as MutableState<List<SaveSlot>?>, selected as MutableState<Set<String>>, loading as MutableState<Boolean>,
        context, game, status as MutableState<String?>, reload as MutableState<Boolean>,
    )

    override suspend fun invoke(scope: CoroutineScope) {
        loading.value = true
        loadSaveListAction(context, game, slots, status)
        val listed = slots.value.orEmpty().map { it.slotId }
        selected.value = selected.value.filterTo(mutableSetOf()) { it in listed }
        reload.value = false
        loading.value = false
    }
}

/** The game whose saves FormSubmitAction's kind 0 lists: an installed game. */
typealias SaveListSource = InstalledGame
