/*
 * Renders one lazy-list row per call: the entry at the given index is drawn as selected when its
 * key is in the selected set, and taps or long presses pass that entry back.
 */
package app.download

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class GameListItems(
    private val items: List<ParsedDownloadEntry>,
    private val selectedKeys: Set<String>,
    private val onTap: (ParsedDownloadEntry) -> Unit,
    private val onLongPress: (ParsedDownloadEntry) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        run {
            // The index must be below items.size, or List.get throws.
            val item = items[index]
            ContentSurface(
                item = item,
                index = index,
                selected = selectedKeys.contains(item.key),
                onTap = { onTap(item) },
                onLongPress = { onLongPress(item) }
            )
        }
    }
}
