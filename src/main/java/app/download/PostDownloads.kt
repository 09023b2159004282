package app.download

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import app.api.PatreonAuthClient
import com.fenrotix.game.data.DownloadDto
import com.fenrotix.game.data.GamePostDto
import com.fenrotix.game.data.UserDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The detail page's download button with the dialogs it opens: the post's download methods (应用 /
 * 复制 / 浏览器), and for 应用 the file picker of the link, whose confirm queues the picked files.
 */
@Composable
fun PostDownloads(client: PatreonAuthClient, post: GamePostDto, user: UserDto) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val message = remember(post.id) { mutableStateOf("") }
    val loading = remember(post.id) { mutableStateOf(false) }
    val note = remember(post.id) { mutableStateOf("") }
    val options = remember(post.id) { mutableStateOf(emptyList<DownloadDto>()) }
    val methodsShown = remember(post.id) { mutableStateOf(false) }
    // The picker: the method being read, its folders from the top one, the picked files by key
    val picking = remember(post.id) { mutableStateOf<DownloadDto?>(null) }
    val folders = remember(post.id) { mutableStateOf(emptyList<ResolvedDownloadFolder>()) }
    val parsing = remember(post.id) { mutableStateOf(false) }
    val pickMessage = remember(post.id) { mutableStateOf("") }
    val picked = remember(post.id) { mutableStateOf(emptyMap<String, ParsedDownloadEntry>()) }
    val available = post.downloadPreview.hasDownload
    val member = hasPremiumAccess(user)
    val onDownload = remember(post, available, member) {
        DownloadOptionAction(scope, message, loading, note, options, methodsShown, client, post, { picked.value = emptyMap() }, available, member)
    }
    // The label tells why the button is off: "暂无下载" without links, "会员专属" for other accounts
    Button(
        onClick = { onDownload() },
        modifier = Modifier.fillMaxWidth().testTag("detail-download"),
        enabled = available && member && !loading.value,
    ) { DownloadButtonLabel(available, member).invoke(this, currentComposer, 0) }
    if (message.value.isNotBlank()) MessageBlock(message.value, Modifier.fillMaxWidth().padding(top = 8.dp))

    if (methodsShown.value) {
        val noteText = note.value
        // The copy handler writes "链接已复制" into the dialog's note
        @Suppress("UNCHECKED_CAST") val copied = note as MutableState<Any?>
        Dialog(onDismissRequest = { methodsShown.value = false }) {
            Card {
                // Several methods outgrow a phone's height
                Column(Modifier.verticalScroll(rememberScrollState()).padding(20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    val onApp: (DownloadDto) -> Unit = { download ->
                        methodsShown.value = false
                        picking.value = download
                        folders.value = emptyList()
                        openPickerFolder(scope, context, download, folders, parsing, pickMessage)
                    }
                    val onCopy: (DownloadDto) -> Unit = { DownloadActionHandler(context, copied, 0).invoke(it) }
                    val onBrowser: (DownloadDto) -> Unit = { DownloadClickAction(context, 0).invoke(it) }
                    with(DownloadDialogContent(options.value, noteText, member, onApp, onCopy, onBrowser)) { Content() }
                }
            }
        }
    }
    val download = picking.value ?: return
    ShowParsedDownloadDialog(
        download, folders.value.lastOrNull(), parsing.value, folders.value.size > 1, pickMessage.value,
        picked.value.keys, picked.value.size,
        onBack = { folders.value = folders.value.dropLast(1) },
        onCancel = { picking.value = null },
        onItemClick = { entry ->
            if (entry.isFolder) {
                openPickerFolder(scope, context, DownloadDto(label = entry.name, url = entry.url), folders, parsing, pickMessage)
            } else {
                picked.value = if (entry.key in picked.value) picked.value - entry.key else picked.value + (entry.key to entry)
            }
        },
        onConfirm = {
            // Queued: the downloads tab's poller runs them one at a time
            val now = System.currentTimeMillis()
            picked.value.values.forEachIndexed { index, entry ->
                val task = StoredDownloadTask(
                    post.id, post.title, post.cover, entry.name, entry.url, entry.type, 0L, now + index, 0, 0L, entry.sizeBytes,
                )
                AppConstants.startDownload(context, task, true, true)
            }
            message.value = "已加入下载队列：${picked.value.size} 个文件"
            picked.value = emptyMap()
            picking.value = null
        },
    )
}

/** Reads what [download]'s link holds and opens it as the picker's next folder. */
private fun openPickerFolder(
    scope: CoroutineScope,
    context: android.content.Context,
    download: DownloadDto,
    folders: MutableState<List<ResolvedDownloadFolder>>,
    parsing: MutableState<Boolean>,
    message: MutableState<String>,
) {
    parsing.value = true
    message.value = ""
    scope.launch {
        runCatching { DownloadTargetResolver(context, download)() }
            .onSuccess { folder ->
                if (folder == null) {
                    message.value = "该链接不支持 App 下载，请使用浏览器打开"
                } else {
                    // Folders first
                    folders.value += ResolvedDownloadFolder(folder.title, folder.sourceUrl, folder.note, folder.entries.sortedWith(SortComparator(6)))
                }
            }
            .onFailure { message.value = "解析失败：${it.message.orEmpty()}" }
        parsing.value = false
    }
}

/**
 * The picker dialog around [DownloadSelectDialog]: [folder]'s entries, [selected] by key, confirm
 * once some are picked; [showBack] goes up to the parent folder.
 */
@Composable
fun ShowParsedDownloadDialog(
    download: DownloadDto,
    folder: ResolvedDownloadFolder?,
    isParsing: Boolean,
    showBack: Boolean,
    message: String,
    selected: Set<String>,
    selectedCount: Int,
    onBack: () -> Unit,
    onCancel: () -> Unit,
    onItemClick: (ParsedDownloadEntry) -> Unit,
    onItemLongClick: (ParsedDownloadEntry) -> Unit = onItemClick,
    onConfirm: () -> Unit,
) {
    Dialog(onDismissRequest = onCancel) {
        Card {
            Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                DownloadSelectDialog(
                    message, isParsing, folder, selected, onItemClick, onItemLongClick, showBack, onBack, download,
                    selectedCount, onCancel, onConfirm,
                )
            }
        }
    }
}

fun ItemType.toDisplayText(): String = if (this == ItemType.Folder) "文件夹" else "文件"

fun Long.toDisplayText(): String = if (this > 0L) AppConstants.formatSize(this) else "未知大小"
