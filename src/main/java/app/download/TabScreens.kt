package app.download

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.api.SaveBridgeInfo
import app.api.SaveOperationResult
import app.theme.AppColors

/** The saves route for one picked game: its save bridge's state and actions. */
@Composable
fun HomeContent(padding: PaddingValues, game: InstalledGame) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {}
    val loading = remember(game) { mutableStateOf(false) }
    val recoverable = remember(game) { mutableStateOf(false) }
    val bridge = remember(game) { mutableStateOf<SaveBridgeInfo?>(null) }
    val reloadSlots = remember(game) { mutableStateOf(false) }
    val busy = remember(game) { mutableStateOf(false) }
    val message = remember(game) { mutableStateOf("") }
    val pending = remember(game) { mutableStateOf<SaveOperationResult?>(null) }
    // The bridge is asked for its state as soon as the game is shown
    LaunchedEffect(game) { RefreshSaveAction(scope, loading, message, recoverable, context, game, bridge, reloadSlots).invoke() }
    val panel = SaveManagerContent(
        context, game, launcher, scope, loading, recoverable, bridge, reloadSlots, busy, message, pending, 0,
    )
    LazyColumn(Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(12.dp)) {
        item { RoundPanel(panel as @Composable ColumnScope.() -> Unit) }
    }
}

// DownloadManager's status codes as the download cards name them
private fun statusText(status: Int): String = when (status) {
    1 -> "等待"
    2 -> "下载中"
    4 -> "已暂停"
    8 -> "已完成"
    16 -> "失败"
    else -> "等待"
}

/** The download tab: the stored download tasks, one card per game. */
@Composable
fun DownloadListContent(padding: PaddingValues) {
    val context = LocalContext.current
    val tasks = remember { mutableStateOf(DownloadStore.load(context)) }
    LaunchedEffect(Unit) {
        // The queue runs on its own; its stored state is read again each second
        while (true) {
            kotlinx.coroutines.delay(1000)
            tasks.value = DownloadStore.load(context)
        }
    }
    val groups = tasks.value.groupBy { it.postId }.values.toList()
    LazyColumn(
        Modifier.fillMaxSize().padding(padding).testTag("download-list"),
        contentPadding = PaddingValues(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        if (groups.isEmpty()) item { HtmlText("暂无下载任务", color = AppColors.mutedText) }
        items(groups) { group ->
            RoundPanel {
                HtmlText(group.first().postTitle, fontWeight = FontWeight.Bold)
                group.forEach { task ->
                    HtmlText(
                        "${task.label} · ${statusText(task.savedStatus)} · " +
                            AppConstants.formatSize(task.savedDownloadedBytes) + " / " + AppConstants.formatSize(task.savedTotalBytes),
                        color = AppColors.textSecondary,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
}
