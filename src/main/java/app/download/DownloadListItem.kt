/*
 * Renders one row of a lazy download list. It takes the task at the given index and looks up its
 * progress in the shared status map by a cache key derived from the task. It then builds three
 * memoized click handlers that forward to handleDownloadTaskAction as Preview, CopyUrl or Delete.
 * The handlers write only into the MutableState holders given to the constructor, so every row
 * shares and updates the same screen state.
 */
package app.download

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

private class DownloadListItem(
    private val items: List<StoredDownloadTask>,
    private val context: Context,
    private val fileStatuses: MutableState<Map<String, DownloadFileProgress>>,
    private val selectedUrl: MutableState<String?>,
    private val gofileWebUrl: MutableState<String?>,
    private val openMenuUrl: MutableState<String?>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val task = items[index]
        // A task with no entry in the map yet shows a default DownloadFileProgress instead of
        // failing on null.
        val status = fileStatuses.value[AppConstants.formatCacheKey(task)] ?: DownloadFileProgress()
        // Keyed on context and task, so the lambda is rebuilt only when this row shows another
        // task; the state holders are read at click time, not copied.
        val onPreview = remember(context, task) {
            val action: () -> Unit = {
                handleDownloadTaskAction(
                    context = context,
                    selectedUrl = selectedUrl,
                    gofileWebUrl = gofileWebUrl,
                    task = task,
                    action = DownloadTaskAction.Preview,
                )
            }
            action
        }
        val onCopy = remember(context, task) {
            val action: () -> Unit = {
                handleDownloadTaskAction(
                    context = context,
                    task = task,
                    action = DownloadTaskAction.CopyUrl,
                )
            }
            action
        }
        // Keyed on task alone because the delete path needs no context.
        val onDelete = remember(task) {
            val action: () -> Unit = {
                handleDownloadTaskAction(
                    openMenuUrl = openMenuUrl,
                    task = task,
                    action = DownloadTaskAction.Delete,
                )
            }
            action
        }
        DownloadTaskItem(
            task = task,
            status = status,
            onClick = onPreview,
            onCopyUrl = onCopy,
            onDelete = onDelete,
        )
    }
}
