package app.download

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.theme.AppColors
import com.fenrotix.game.data.DownloadDto

/** What a task row's buttons ask for. */
enum class DownloadTaskAction { Preview, CopyUrl, Delete }

/**
 * A task row's action: [DownloadTaskAction.Preview] shows the task's link (a Gofile file its page,
 * in [gofileWebUrl]), [DownloadTaskAction.CopyUrl] copies it, [DownloadTaskAction.Delete] opens the
 * task's menu in [openMenuUrl].
 */
fun handleDownloadTaskAction(
    context: Context? = null,
    selectedUrl: MutableState<String?>? = null,
    gofileWebUrl: MutableState<String?>? = null,
    openMenuUrl: MutableState<String?>? = null,
    task: StoredDownloadTask,
    action: DownloadTaskAction,
) {
    when (action) {
        DownloadTaskAction.Preview -> {
            val gofile = AppConstants.parseGofileUri(task.url)
            if (gofile != null) gofileWebUrl?.value = gofile.sourceUrl else selectedUrl?.value = task.url
        }
        DownloadTaskAction.CopyUrl -> context?.let { copyDownloadLink(it, DownloadDto(label = task.label, url = task.url)) }
        DownloadTaskAction.Delete -> openMenuUrl?.value = task.url
    }
}

/** A stored task's row: its name and progress; a tap previews it, its buttons copy the link or delete it. */
@Composable
fun DownloadTaskItem(
    task: StoredDownloadTask,
    status: DownloadFileProgress,
    onClick: () -> Unit,
    onCopyUrl: () -> Unit,
    onDelete: () -> Unit,
) {
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(12.dp)) {
        Text(task.label, style = MaterialTheme.typography.bodyMedium)
        val total = if (status.totalBytes > 0L) AppConstants.formatSize(status.totalBytes) else "未知大小"
        Text(
            "${AppConstants.formatSize(status.downloadedBytes)} / $total",
            color = AppColors.mutedText,
            style = MaterialTheme.typography.bodySmall,
        )
        Row {
            TextButton(onClick = onCopyUrl) { Text("复制链接") }
            TextButton(onClick = onDelete) { Text("删除") }
        }
    }
}
