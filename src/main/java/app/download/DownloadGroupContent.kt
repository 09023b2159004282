package app.download

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.download.AppConstants.formatCacheKey
import app.theme.AppColors

/**
 * One game of the downloads as a card: its title and how many of its tasks run or are done
 * ([states] by [AppConstants.formatCacheKey]); a tap selects it, the row starts or pauses its tasks, opens the
 * finished file or deletes the game.
 */
@Composable
fun DownloadGroupContent(
    group: DownloadTaskGroup,
    states: Map<String, DownloadFileProgress>,
    onSelect: () -> Unit,
    onStart: () -> Unit,
    onPause: () -> Unit,
    onOpen: () -> Unit,
    onDelete: () -> Unit,
) {
    val progress = group.tasks.mapNotNull { states[formatCacheKey(it)] }
    val running = progress.count { it.isActive }
    val done = progress.count { it.status == 8 }
    RoundPanel {
        Column(Modifier.fillMaxWidth().clickable(onClick = onSelect)) {
            Text(group.title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
            Text("${group.tasks.size} 个任务 · 下载中 $running · 已完成 $done", color = AppColors.mutedText, style = MaterialTheme.typography.bodySmall)
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            if (running > 0) TextButton(onClick = onPause) { Text("暂停") } else TextButton(onClick = onStart) { Text("开始") }
            if (done > 0) TextButton(onClick = onOpen) { Text("打开") }
            TextButton(onClick = onDelete) { Text("删除") }
        }
    }
}
