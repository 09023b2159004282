/*
 * Shows the stored download tasks either as a list of games or as one opened game's tasks,
 * choosing between them from openGroup. items starts from DownloadStore, and the poller keeps
 * stats and rates current. The screen builds the groups again on every recomposition, so the views
 * follow whatever the poller and the actions write back. Row buttons and group actions do not
 * delete anything directly. They place a request in pending, which raises the confirm dialog, or a
 * group in pendingGroup, which an effect turns into such a request.
 */
package app.download

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.theme.AppColors

/**
 * The downloads tab: the stored tasks grouped per game; a game opens to its tasks, each with its
 * status, progress, speed and size and open / pause-start / delete, and the game's own actions
 * (back, pause all or open the finished file, delete). Deleting asks first. The queue's poller (one
 * running download, 1 s tick) runs while the tab is shown.
 */
@Composable
fun DownloadListContent(padding: PaddingValues) {
    val context = LocalContext.current
    // Read from the store once and remembered. After that it changes only when code writes this
    // state.
    val items = remember { mutableStateOf(DownloadStore.load(context)) }
    val stats = remember { mutableStateOf(emptyMap<String, Pair<Long, Long>>()) }
    val rates = remember { mutableStateOf(emptyMap<String, DownloadFileProgress>()) }
    val openGroup = remember { mutableStateOf<DownloadTaskGroup?>(null) }
    val pendingGroup = remember { mutableStateOf<DownloadTaskGroup?>(null) }
    val pending = remember { mutableStateOf<Any?>(null) }
    val status = remember { mutableStateOf<String?>(null) }
    // Keyed on Unit, so the poll starts once when the tab enters composition and is cancelled when
    // it leaves.
    LaunchedEffect(Unit) { pollTransferStats(context, items, stats, rates) }
    // A game's delete button leaves its group here; the confirm dialog asks about its tasks
    LaunchedEffect(pendingGroup.value) {
        pendingGroup.value?.let { DownloadCancelAction(it, pending, 1).invoke() }
        // Clearing the key lets the same group be asked about again. The effect then relaunches
        // with null and does nothing.
        pendingGroup.value = null
    }
    // Groups tasks by postId, taking the title and cover from each group's first task. For
    // example, tasks with postIds 7, 7 and 9 give two groups keyed "7" and "9".
    val groups = items.value.groupBy { it.postId }.map { (postId, tasks) ->
        DownloadTaskGroup(postId.toString(), tasks.first().postTitle, tasks.first().postCover, tasks.sortedWith(SortComparator(0)))
    }.sortedWith(SortComparator(1))
    // The open game as the store holds it now; with its last task gone the list shows again
    val group = groups.firstOrNull { it.key == openGroup.value?.key }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = padding, verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(group?.title ?: "下载任务", Modifier.weight(1f), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                // Clear-all appears only in the game list and only while some task exists.
                if (group == null && items.value.isNotEmpty()) {
                    @Suppress("UNCHECKED_CAST")
                    val clearAll = remember { ClearSelectionAction(items as MutableState<Any?>, pending, 2) }
                    TextButton(onClick = { clearAll.invoke() }, modifier = Modifier.testTag("download-clear-all")) {
                        Text("清空全部")
                    }
                }
                // The header's install-source permission: the install page in its permission-only mode
                TextButton(onClick = { ProfileActionLambda(context, 1)() }, modifier = Modifier.testTag("download-install-permission")) {
                    Text("安装权限")
                }
            }
        }
        status.value?.let { item { Text(it, color = AppColors.mutedText, style = MaterialTheme.typography.bodySmall) } }
        if (group != null) {
            downloadGroupActions(group, rates, context, openGroup, items, status, pendingGroup)
            items(group.tasks, key = { AppConstants.formatCacheKey(it) }) { task ->
                val key = AppConstants.formatCacheKey(task)
                // The poller's entry wins. Without one, the task's status and sizes are read again
                // on each recomposition.
                val progress = rates.value[key] ?: AppConstants.resolveDownloadInfo(context, task).let {
                    DownloadFileProgress(it.status, it.downloadedBytes, it.totalBytes)
                }
                // For example, 50 of 200 bytes gives 0.25. An unknown total of 0 gives 0 and
                // avoids dividing by zero.
                val fraction = if (progress.totalBytes > 0L) progress.downloadedBytes.toFloat() / progress.totalBytes else 0f
                Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = AppColors.cardBackground)) {
                    with(DownloadCardContent(
                        progress, fraction.coerceIn(0f, 1f), task,
                        { LinkUtils.openDownloadedFile(context, task) },
                        {
                            // The button's meaning follows the current progress: an active task is
                            // paused, and any other task is started.
                            if (progress.isActive) AppConstants.pauseDownload(context, task, true)
                            else AppConstants.startDownload(context, task, true, true)
                        },
                        { LinkUtils.updateLinkGroup(pending, "删除这个下载任务？", listOf(task)) },
                    )) { invoke() }
                }
            }
            // Stops the builder so the game list is not added under the opened game's tasks.
            return@LazyColumn
        }
        if (groups.isEmpty()) {
            item { RoundPanel { Text("暂无下载任务", color = AppColors.mutedText) } }
        }
        items(groups, key = { it.key }) { game ->
            val running = game.tasks.count { rates.value[AppConstants.formatCacheKey(it)]?.status == 2 }
            val done = game.tasks.count { rates.value[AppConstants.formatCacheKey(it)]?.status == 8 }
            // Only the group is stored here. The detail view is found again by key among the
            // freshly built groups.
            Column(Modifier.fillMaxWidth().clickable { openGroup.value = game }.testTag("download-group-${game.key}")) {
                RoundPanel {
                    Text(game.title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                    Text(
                        "${game.tasks.size} 个任务 · 下载中 $running · 已完成 $done",
                        color = AppColors.mutedText, style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
    (pending.value as? PendingDownloadDelete)?.let { asked ->
        AlertDialog(
            onDismissRequest = { pending.value = null },
            title = { Text(asked.title) },
            text = { Text("删除会同时删除已下载文件，并清理正在下载的临时文件。正在下载的任务会先取消。") },
            confirmButton = {
                // Removes the tasks with their files, each through its own downloader (running ones are cancelled first)
                @Suppress("UNCHECKED_CAST")
                Button(onClick = {
                    DeleteTasksAction(asked, context, items as MutableState<Any?>, openGroup as MutableState<Any?>, status as MutableState<Any?>, pending).invoke()
                }, modifier = Modifier.testTag("download-delete-confirm")) { Text("删除") }
            },
            dismissButton = {
                OutlinedButton(onClick = { pending.value = null }, modifier = Modifier.testTag("download-delete-cancel")) {
                    Text("取消")
                }
            },
        )
    }
}

/** The pause / start button acts on every task but a finished one (that one opens). */
fun DownloadFileProgress.canPause(): Boolean = status != android.app.DownloadManager.STATUS_SUCCESSFUL
