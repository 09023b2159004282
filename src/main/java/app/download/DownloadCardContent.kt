/*
 * Draws one download task card from a progress snapshot and its stored task record. The header
 * picks an icon from the file type, a status label from the DownloadManager status code and a
 * delivery-mode label from URL checks. Below it come an optional retry banner, either a "not
 * started" line or a progress bar with size text, and an action row. Open or pause and delete
 * clicks go to the callbacks supplied by the caller.
 */
package app.download

import android.app.DownloadManager
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.download.DownloadFileProgress
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.FolderOpen
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.ui.platform.testTag
import app.download.ParsedDownloadEntry
import app.theme.AppColors

/**
 * The class holds no state; it only closes over one snapshot and three callbacks. invoke is a
 * member extension on ColumnScope, so a caller needs both this instance and a ColumnScope receiver
 * in scope to draw it.
 */
internal class DownloadCardContent(
    private val taskState: DownloadFileProgress,
    private val progress: Float,
    private val fileInfo: StoredDownloadTask,
    private val onOpenClick: () -> Unit,
    private val onPauseClick: () -> Unit,
    private val onDeleteClick: () -> Unit
) {
    @Composable
    operator fun ColumnScope.invoke() {
        val padding = Modifier.padding(14.dp)

        Column(modifier = padding) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                val fileName = fileInfo.label
                // A temporary ParsedDownloadEntry with empty key and id is built so that
                // resolveFileType can be reused; only the label, URL and type come from the stored
                // task.
                val fileName2 = AppConstants.resolveFileType(
                    ParsedDownloadEntry(
                        key = "",
                        id = "",
                        name = fileName,
                        url = fileInfo.url,
                        type = fileInfo.type,
                    )
                )
                // Unspecified tint draws the file-type icon in its own colours instead of the
                // current content colour.
                Icon(
                    painter = painterResource(fileName2.icon),
                    contentDescription = fileName2.description,
                    modifier = Modifier.size(32.dp),
                    tint = Color.Unspecified,
                )
                Spacer(Modifier.width(10.dp))
                // Weight makes the text column take whatever width is left after the 32 dp icon
                // and the 10 dp spacer, so long labels wrap within two lines rather than pushing
                // the row wider.
                Column(modifier = Modifier.weight(1f)) {
                    AppConstants.HtmlText(fileName, fontWeight = FontWeight.SemiBold, maxLines = 2)
                    // Status codes follow android.app.DownloadManager
                    val statusLabel = kotlin.run {
                        // Any status outside the five listed codes, such as 0 for a task never
                        // queued, falls to the "未开始" label.
                        when (taskState.status) {
                            DownloadManager.STATUS_PENDING -> {
                                "等待下载"
                            }

                            DownloadManager.STATUS_RUNNING -> {
                                "下载中"
                            }

                            DownloadManager.STATUS_PAUSED -> {
                                "已暂停"
                            }

                            DownloadManager.STATUS_SUCCESSFUL -> {
                                "已完成"
                            }

                            DownloadManager.STATUS_FAILED -> {
                                "下载失败"
                            }

                            else -> {
                                "未开始"
                            }
                        }
                    }
                    val accent = AppColors.Accent
                    AppConstants.HtmlText(statusLabel, color = accent, style = MaterialTheme.typography.labelMedium)
                    // Classification uses the trimmed URL, so stray whitespace around a pasted
                    // link does not change the mode label.
                    val trimmedUrl = AppConstants.trimString(fileInfo.url)
                    val modeLabel = kotlin.run {
                        // The first matching branch wins, so order matters. isMoguDriveLink is
                        // tested before isGoogleDriveLink, and the folder check comes before Drive
                        // file id extraction, so a folder link never gets the "parsed file" label.
                        // A blank URL gives an empty label, which hides the line entirely.
                        when {
                            trimmedUrl.isBlank() -> {
                                ""
                            }

                            AppConstants.isMoguDriveLink(trimmedUrl) -> {
                                "MoguDrive App 分块下载"
                            }

                            AppConstants.isGoogleDriveLink(trimmedUrl) -> {
                                "Google Drive App 下载"
                            }

                            AppConstants.isDriveFolderUrl(trimmedUrl) -> {
                                "检测到 Google Drive 文件夹链接"
                            }

                            AppConstants.isPixelDrainLink(trimmedUrl) -> {
                                "PixelDrain 校验下载"
                            }

                            // The branch is entered when either check holds. The inner check gives
                            // the App label only when hasKnownProvider is true, and the other
                            // label when only isGofileUrl matched.
                            AppConstants.hasKnownProvider(trimmedUrl) || AppConstants.isGofileUrl(trimmedUrl) -> {
                                if (AppConstants.hasKnownProvider(trimmedUrl)) {
                                    "Gofile App 下载"
                                } else {
                                    "Gofile 文件任务"
                                }
                            }

                            AppConstants.isMediafireLink(trimmedUrl) -> {
                                "MediaFire App 下载"
                            }

                            AppConstants.isDownloadPageUrl(trimmedUrl) -> {
                                "PixelDrain App 下载"
                            }

                            // A non-blank id from extractDriveFileId is the test here, and it is
                            // reached only after every provider and folder check above has failed.
                            AppConstants.extractDriveFileId(trimmedUrl).isNotBlank() -> {
                                "已解析 Google Drive 文件链接"
                            }

                            // Reached only when no provider rule matched; a URL that fails this
                            // check too gets the browser label.
                            AppConstants.isDirectDownloadUrl(trimmedUrl) -> {
                                "可加入系统下载"
                            }

                            else -> {
                                "将使用浏览器打开"
                            }
                        }
                    }
                    if (modeLabel.isNotBlank()) {
                        // The label takes the accent colour only when isDriveFolderUrl holds for
                        // the raw, untrimmed URL; every other mode is muted.
                        AppConstants.HtmlText(
                            modeLabel,
                            color = if (!AppConstants.isDriveFolderUrl(fileInfo.url)) AppColors.Muted else accent,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
            // The retry banner spans the full width with 8 dp above it and appears only when
            // isRetryableError holds for this snapshot.
            if (AppConstants.isRetryableError(taskState)) {
                AppConstants.showUpdatePage(
                    showError = true,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp),
                )
            }
            Spacer(Modifier.height(10.dp))
            // The plain text appears only when the total size is unknown (zero or negative) and
            // the task is neither running nor finished. A pending task with totalBytes -1 shows
            // the text, while a running task with totalBytes -1 still gets a progress bar.
            if (taskState.totalBytes <= 0L && taskState.status != DownloadManager.STATUS_RUNNING && taskState.status != DownloadManager.STATUS_SUCCESSFUL) {
                AppConstants.HtmlText("未开始", color = AppColors.Muted, style = MaterialTheme.typography.bodySmall)
            } else {
                // The bar value is the progress float passed in by the caller; nothing here
                // derives it from the byte counts.
                LinearProgressIndicator(
                    progress = { progress },
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(4.dp))
                // A finished task shows only the downloaded size. Otherwise, with totalBytes 0 on
                // a running task, the line reads downloaded size, then "/ 未知大小", then the
                // formatted speed.
                val sizeText = when {
                    taskState.status == DownloadManager.STATUS_SUCCESSFUL -> {
                        "已完成 · ${AppConstants.formatSize(taskState.downloadedBytes)}"
                    }

                    else -> {
                        "${AppConstants.formatSize(taskState.downloadedBytes)} / " +
                            (if (taskState.totalBytes > 0L) AppConstants.formatSize(taskState.totalBytes) else "未知大小") +
                            " · ${AppConstants.formatSpeed(taskState.speedBytesPerSecond)}"
                    }
                }
                AppConstants.HtmlText(sizeText, color = AppColors.Muted, style = MaterialTheme.typography.bodySmall)
            }
            Spacer(Modifier.height(12.dp))
            // Each button uses weight 1f, so the two buttons split the row width equally with a 10
            // dp gap.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The same key feeds all three test tags, which read download-task-<key>-open,
                // -pause or -delete.
                val actionSlug = AppConstants.formatCacheKey(fileInfo)
                // A successful task gets the open button. Every other status, failed included,
                // gets the play-icon button, enabled only when taskState.canPause() returns true.
                when {
                    taskState.status == DownloadManager.STATUS_SUCCESSFUL -> {
                        Button(
                            onClick = onOpenClick,
                            modifier = Modifier
                                .weight(1f)
                                .testTag("download-task-${actionSlug}-open"),
                        ) {
                            Icon(Icons.Rounded.FolderOpen, contentDescription = null)
                        }
                    }

                    else -> {
                        Button(
                            onClick = onPauseClick,
                            modifier = Modifier
                                .weight(1f)
                                .testTag("download-task-${actionSlug}-pause"),
                            enabled = taskState.canPause(),
                        ) {
                            Icon(Icons.Rounded.PlayArrow, contentDescription = null)
                        }
                    }
                }
                // The delete button is shown for every status.
                OutlinedButton(
                    onClick = onDeleteClick,
                    modifier = Modifier
                        .weight(1f)
                        .testTag("download-task-${actionSlug}-delete"),
                ) {
                    Icon(Icons.Rounded.Delete, contentDescription = null)
                }
            }
        }
    }

}
