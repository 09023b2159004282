/*
 * Routes one picker result to one of three handlers, chosen by an integer kind fixed at
 * construction. The two public constructors decide what the loosely typed fields hold. The first
 * builds kind 2, where scope is a CoroutineScope, repository a PatreonAuthClient and gameState a
 * Boolean busy flag. The second takes the kind explicitly and stores MutableStates in scope and
 * repository. Kinds 0 and 1 record the chosen InstalledGame and pass the states to
 * markPixelDrainToken with "saves". Kind 2 raises the busy flag and launches ResolveUrl for the
 * chosen Uri.
 */
package app.download

import android.net.Uri
import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SaveFileHandler private constructor(
    kind: Int,
    gameState: MutableState<*>,
    saveState: MutableState<*>,
    loadingState: MutableState<*>,
    scope: Any?,
    repository: Any?,
    uriState: MutableState<*>
) : (Any?) -> Any? {
    constructor(
        scope: CoroutineScope,
        gameState: MutableState<Boolean>,
        repository: PatreonAuthClient,
        uriState: L.i0_2,
        saveState: MutableState<String>,
        loadingState: MutableState<Boolean>,
    ) : this(2, gameState, saveState, loadingState, scope, repository, uriState)

    /**
     * The kind passed here must be 0 or 1 for the stored MutableStates to match the casts in
     * onGameChosen and onOtherGameChosen.
     */
    constructor(
        gameState: MutableState<InstalledGame?>,
        saveState: MutableState<*>,
        loadingState: MutableState<Boolean>,
        scope: MutableState<*>,
        repository: MutableState<*>,
        uriState: MutableState<*>,
        kind: Int,
    ) : this(kind, gameState, saveState, loadingState, scope, repository, uriState)
    /**
     * Every kind other than 0 or 1 takes the Uri path, so the value's runtime type must match the
     * kind or the cast throws ClassCastException.
     */
    override fun invoke(value: Any?): Any? =
        when (kind) {
            0 -> {onGameChosen(value as InstalledGame)}
            1 -> {onOtherGameChosen(value as InstalledGame)}
            else -> {
                onUriChosen(value as Uri)
            }
        }

    @Suppress("UNCHECKED_CAST")
    fun onGameChosen(game: InstalledGame) {
        (gameState as MutableState<InstalledGame?>).value = game
        markPixelDrainToken(saveState, loadingState, scope as MutableState<*>, repository as MutableState<*>, uriState, "saves")
    }

    @Suppress("UNCHECKED_CAST")
    fun onOtherGameChosen(game: InstalledGame) {
        (gameState as MutableState<InstalledGame?>).value = game
        markPixelDrainToken(saveState, loadingState, scope as MutableState<*>, repository as MutableState<*>, uriState, "saves")
    }

    @Suppress("UNCHECKED_CAST")
    fun onUriChosen(uri: Uri) {
        // In kind 2, gameState holds a Boolean and is raised through setBusy before the ResolveUrl
        // block is launched in the stored scope.
        setBusy(gameState as MutableState<Boolean>, true)
        val coroutineScope = scope as CoroutineScope
        coroutineScope.launch(block = ResolveUrl(this@SaveFileHandler.repository as PatreonAuthClient, uri, this@SaveFileHandler.uriState as L.i0_2, this@SaveFileHandler.saveState as MutableState<String>, gameState as MutableState<Boolean>, loadingState as MutableState<Boolean>))
    }

    val kind: Int = kind
    val gameState: MutableState<*> = gameState
    val saveState: MutableState<*> = saveState
    val loadingState: MutableState<*> = loadingState
    val scope: Any? = scope
    val repository: Any? = repository
    val uriState: MutableState<*> = uriState
}
