/*
 * Composable download-menu content: when kind is non-zero it emits one dropdown item per
 * MenuOption, each with a remembered MenuOptionClick over both states; when kind is zero it shows
 * a right-aligned clear-all button, only while the items list is not empty.
 */
package app.download

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

class DownloadMenuContent(
    private val itemsState: MutableState<*>,
    private val linkedState: MutableState<*>,
    private val kind: Int,
) {
    @Composable
    operator fun invoke() {
        if (kind != 0) {
            val options = MenuOption.entries
            for (option in options) {
                val onSelect = remember(option) { MenuOptionClick(option, itemsState, linkedState) }
                DropdownMenuItem(
                    text = { MenuOptionLabel(option) },
                    onClick = onSelect,
                )
            }
            return
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Spacer(Modifier.weight(1f))
            // itemsState must hold a List here, or the cast throws.
            val itemsList = itemsState.value as List<*>
            if (itemsList.isNotEmpty()) {
                // Remembered with no keys, so one action object is kept across recompositions.
                val clearAll = remember { StatePairAction(itemsState, linkedState, 2) }
                TextButton(
                    onClick = clearAll,
                    modifier = Modifier.uiTag("download-clear-all"),
                ) {
                    ClearAllLabel()
                }
            }
        }
    }
}
