package app.config

import androidx.compose.runtime.MutableState
import app.api.SaveSlot
import app.download.SaveImportDialogState
import kotlinx.coroutines.CoroutineScope

/**
 * The saves screen's side of a save import (the name the import dialog gives it): the scope the import
 * runs in, the import's progress and result, the slot list it refreshes, and the slot waiting for the
 * user's go-ahead.
 */
class VpnConfig(
    val scope: CoroutineScope,
    val importState: MutableState<SaveImportDialogState?>,
    val slots: MutableState<List<SaveSlot>>,
    val confirm: MutableState<String?>,
)
