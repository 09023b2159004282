/*
 * Renders one row of a lazy download list. It takes the group at the given index, reads the
 * current progress map, builds remembered action objects for that group and passes them with the
 * group to AppConstants.showDownloadGroup. Compose change bits for the scope and the index decide
 * whether the row can be skipped.
 */
package app.download

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class ItemRowContentLambda(
    private val items: List<DownloadTaskGroup>,
    private val context: Context,
    private val mapState: MutableState<Map<String, DownloadFileProgress>>,
    private val selectedState: MutableState<String?>,
    private val busyState: MutableState<Boolean>,
    private val statusState: MutableState<String?>,
    private val resultState: MutableState<String?>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        // Records which arguments changed unless the caller already did
        var dirty = changed
        if ((changed and 6) == 0) {
            dirty = (if (composer.changed(scope)) 4 else 2) or changed
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Skipping needs the scope marked unchanged (2), the index marked unchanged (16), bit 0x80
        // set and the low bit clear. With changed = 0x80 and both arguments unchanged, dirty
        // becomes 0x82 and then 0x92 = 146.
        if ((dirty and 0x93) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            composer.compose {
            val groups = items
            val appContext = context
            val metaMap = mapState
            val selectedKey = selectedState
            val isBusy = busyState
            val status = statusState
            val result = resultState
            // index must lie within items or this throws.
            val group = groups[index]
            // Reading the state's value during composition makes this row recompose when the map
            // changes.
            val meta = metaMap.value
            // Each handler is remembered by group, and by context where it is passed, so a new
            // group instance rebuilds it while recomposing with the same group reuses it.
            val start = remember(group) { DownloadCancelAction(group, selectedKey, 0) }
            val pause = remember(appContext, group) { DownloadStartPauseAction(group, metaMap, appContext, isBusy) }
            val delete = remember(group) { DownloadStartPauseAction(group, appContext, status, isBusy) }
            val menu = remember(group, appContext) { PausedTaskResumer(group, metaMap, appContext) }
            val details = remember(group) { DownloadCancelAction(group, result, 1) }
            AppConstants.showDownloadGroup(group, meta, start, pause, delete, menu, details)
            }
        }
    }
}
