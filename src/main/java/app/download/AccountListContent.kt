/*
 * Builds the rows of a lazy list as a function object that receives the list scope and adds items
 * to it. It adds an optional header, then a fixed header row and secondary row, then either one
 * empty-state row or one row per server. The rows share the MutableState holders passed in, so a
 * selection, dialog or message set in one row is what the other rows read.
 */
package app.download

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import app.api.SaveSlot

internal class AccountListContent(
    private val showHeader: Boolean,
    private val items: List<DownloadBackendServer>,
    private val headerItems: List<AppActionDialogState>,
    private val onHeaderClick: (AppActionDialogState) -> Unit,
    private val selectedState: MutableState<DownloadBackendServer?>,
    private val secondaryItems: List<android.graphics.drawable.Drawable>,
    private val selection: MutableState<android.graphics.drawable.Drawable?>,
    private val selectionState: MutableState<List<SaveSlot>?>,
    private val isEnabled: Boolean,
    private val context: android.content.Context,
    private val dialogState: MutableState<DownloadBackendServer?>,
    private val messageState: MutableState<String?>
) : (LazyListScope) -> Unit {
    /**
     * The order of the item calls fixes the on-screen row order, so reordering these blocks
     * reorders the list.
     */
    override fun invoke(lazyListScope: LazyListScope) {
        if (showHeader) {
            lazyListScope.item {
                HeaderItem(
                    headerItems,
                    onHeaderClick
                )
            }
        }
        lazyListScope.item {
            HeaderRow(
                selectedState
            )
        }
        lazyListScope.item {
            SecondaryRow(
                items,
                secondaryItems,
                selection,
                selectionState
            )
        }
        // An empty server list gives exactly one EmptyRow and no ItemRow; three servers give three
        // ItemRows and no EmptyRow.
        if (items.isEmpty()) {
            lazyListScope.item {
                EmptyRow(
                    isEnabled,
                    selectedState,
                    selectionState
                )
            }
        } else {
            // Each row is keyed by its server value and every row has a null content type. Two
            // equal servers would share a key, which Compose lazy lists do not allow.
            lazyListScope.items(items.size, { items[it] }, { null }) {
                ItemRow(
                    items,
                    context,
                    dialogState,
                    messageState,
                    it
                )
            }
        }
    }
}
