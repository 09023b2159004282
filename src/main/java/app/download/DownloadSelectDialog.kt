/*
 * Lays out the body of a dialog for picking files from a parsed download inside an existing
 * Column. From top to bottom it shows a header with an optional back button, the title and the
 * selected count. Next comes an optional message, then a spinner, an empty-state line or a
 * checklist of entries, and last a cancel/confirm row. The caller owns the selection: this code
 * only reads selectedItems and selectedCount and reports taps through the callbacks. Test tags let
 * UI tests find the back, entry, cancel and confirm controls.
 */
package app.download

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.fenrotix.game.data.DownloadDto
import androidx.compose.ui.platform.testTag
import app.theme.AppAccentColor
import app.theme.AppMutedTextColor

/**
 * The ColumnScope receiver means the caller's Column stacks the sections vertically. The opt-in is
 * needed for combinedClickable.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun ColumnScope.DownloadSelectDialog(
    errorMessage: String,
    isParsing: Boolean,
    parsedResult: ResolvedDownloadFolder?,
    selectedItems: Set<String>,
    onItemClick: (ParsedDownloadEntry) -> Unit,
    onItemLongClick: (ParsedDownloadEntry) -> Unit,
    showBack: Boolean,
    onBackClick: () -> Unit,
    download: DownloadDto?,
    selectedCount: Int,
    onCancelClick: () -> Unit,
    onConfirmClick: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (showBack) {
            IconButton(onClick = onBackClick, modifier = Modifier.testTag("parsed-download-back")) {
                Text("<")
            }
        }
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = parsedResult?.title ?: download?.label ?: "选择下载文件",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = "已选择 $selectedCount 个文件",
                style = MaterialTheme.typography.bodySmall,
                color = AppMutedTextColor,
            )
        }
    }
    if (errorMessage.isNotBlank()) {
        // A message counts as an error if it contains any listed word, and then it is drawn in the
        // accent colour. For example, a message containing "超时" is accented, while any other
        // message stays muted.
        val isErrorText = listOf("失败", "请选择", "超时", "拦截", "阻止", "安全验证").any { errorMessage.contains(it) }
        Text(
            errorMessage,
            style = MaterialTheme.typography.bodySmall,
            color = if (isErrorText) {
                AppAccentColor
            } else {
                AppMutedTextColor
            },
        )
        MessageBlock(errorMessage, modifier = Modifier.fillMaxWidth().padding(top = 8.dp))
    }

    if (isParsing) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(22.dp),
                color = AppAccentColor,
                strokeWidth = 2.dp,
            )
            Spacer(Modifier.width(10.dp))
            Text("正在解析下载内容", color = AppMutedTextColor)
        }
    } else {
        // A null parse result is treated the same as an empty one, so the empty-state line is
        // shown.
        val selectableEntries = parsedResult?.entries ?: emptyList()
        if (selectableEntries.isEmpty()) {
            Text(
                text = "暂无可下载文件",
                modifier = Modifier.padding(vertical = 16.dp),
                color = AppMutedTextColor,
            )
        } else {
            // The list is capped at 430 dp. Longer lists scroll inside it, and the button row
            // below stays in place.
            LazyColumn(
                modifier = Modifier.fillMaxWidth().heightIn(max = 430.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                itemsIndexed(selectableEntries) { index, item ->
                    val key = item.key
                    // Selection is matched by key, so entries that share a key show the same
                    // checked state.
                    val checked = selectedItems.contains(key)
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            // Tags count from 1, as the code-control links name the entries
                            .testTag("parsed-download-entry-${index + 1}")
                            .combinedClickable(
                                onClick = { onItemClick(item) },
                                onLongClick = { onItemLongClick(item) },
                            ),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // With a null onCheckedChange the checkbox only displays state. Taps reach
                        // the row's click handlers instead.
                        Checkbox(checked = checked, onCheckedChange = null)
                        Column(modifier = Modifier.fillMaxWidth()) {
                            Text(item.name, style = MaterialTheme.typography.bodyMedium)
                            Text(
                                "${item.kind.toDisplayText()} · ${item.sizeBytes.toDisplayText()}",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                maxLines = 5,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                }
            }
        }
    }

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        OutlinedButton(
            onClick = onCancelClick,
            modifier = Modifier.weight(1f).height(48.dp).testTag("parsed-download-cancel"),
        ) { Text("取消") }
        // The button depends on selectedCount, not on selectedItems, so the caller must keep the
        // two consistent.
        Button(
            onClick = onConfirmClick,
            enabled = selectedCount > 0 && !isParsing,
            modifier = Modifier.weight(1f).height(48.dp).testTag("parsed-download-confirm")
        ) {
            Text("确认")
        }
    }
}
