/*
 * Builds the rows of a lazy list for the save-management screen. The save manager section is
 * always emitted first. If the data state holds no info, or info that is not ready, nothing else
 * is added. Otherwise it adds the update check row, then either a slots-unsupported hint or the
 * export panel and preset picker. Next comes a Pickers row when there are no items, and finally
 * one ProgressManager row per item.
 */
package app.download

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import app.api.SaveBridgeInfo
import com.fenrotix.game.data.UserDto
import kotlinx.coroutines.CoroutineScope

class MembershipListContent(
    val context: Context,
    val screenState: InstalledGame,
    val onOpenClick: c.h_2,
    val scope: CoroutineScope,
    val selectedState: MutableState<Boolean>,
    val loadingState: MutableState<Boolean>,
    val dataState: MutableState<SaveBridgeInfo?>,
    val errorState: MutableState<String?>,
    val filterState: MutableState<String>,
    val sortState: MutableState<String>,
    val pagingState: MutableState<Int>,
    val items: List<UserDto>,
    val onItemClick: c.h_2,
    val onItemLongClick: c.h_2,
    val onHeaderClick: c.h_2,
    val headerState: MutableState<Boolean>,
    val sections: List<UserDto>,
    val footerState: MutableState<Boolean>,
    val scrollState: MutableState<Int>,
    val badgeState: MutableState<List<PresetEntry>>,
    val emptyState: MutableState<Boolean>,
    val countState: MutableState<Int>
) : (LazyListScope) -> Unit {

    override fun invoke(lazy: LazyListScope) {
        lazy.item {
            SaveManagerSection(
                context,
                screenState,
                onOpenClick,
                scope,
                selectedState,
                loadingState,
                dataState,
                errorState,
                filterState,
                sortState,
                pagingState
            )
        }
        // Without ready info the list ends after the first row, so the dialog, panels and item
        // rows all depend on isReady.
        val backup = dataState.value?.takeIf { it.isReady } ?: return
        lazy.item {
            UpdateCheckDialog(backup, screenState, onItemClick, onItemLongClick, filterState, pagingState)
        }
        // Without the list_slots capability only the hint is shown, and the export panel and
        // preset picker are skipped.
        if ("list_slots" !in backup.capabilities) {
            lazy.item {
                SlotsUnsupportedHint()
            }
        } else {
            lazy.item {
                AssetExportPanel(backup, onHeaderClick, filterState, pagingState)
            }
            lazy.item {
                PresetPickerDialog(items, errorState, headerState, sections, footerState, scrollState, badgeState, emptyState)
            }
        }
        // This row follows the capability rows, so an empty items list still shows the update
        // check row and any capability rows above it.
        if (items.isEmpty()) {
            lazy.item {
                Pickers(13, errorState)
            }
        }
        // Each row is keyed by its item's hash code, so an item hashing to 42 gets the key
        // "item_42".
        lazy.items(items, key = { "item_${it.hashCode()}" }) { item ->
            ProgressManager(item, backup, scope, context, filterState, sortState, pagingState, countState)
        }
    }
}
