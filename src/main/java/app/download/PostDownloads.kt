package app.download

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The detail page's download button with the dialogs it opens: the post's download methods (应用 /
 * 复制 / 浏览器), and for 应用 the file picker of the link, whose confirm queues the picked files.
 * A code-control [command] for the post runs on the same states; [onCommandDone] takes it away.
 */
@Composable
fun PostDownloads(client: PatreonAuthClient, post: GamePostDto, user: UserDto, command: CodeControlCommand?, onCommandDone: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val message = remember(post.id) { mutableStateOf("") }
    val loading = remember(post.id) { mutableStateOf(false) }
    val note = remember(post.id) { mutableStateOf("") }
    val options = remember(post.id) { mutableStateOf(emptyList<DownloadDto>()) }
    val methodsShown = remember(post.id) { mutableStateOf(false) }
    // The picker: shown or not, its folders from the top one, the picked files of the shown folder by key
    val picking = remember(post.id) { mutableStateOf(false) }
    val folders = remember(post.id) { mutableStateOf(emptyList<ResolvedDownloadFolder>()) }
    val parsing = remember(post.id) { mutableStateOf(false) }
    val pickMessage = remember(post.id) { mutableStateOf<String?>(null) }
    val picked = remember(post.id) { mutableStateOf(emptySet<String>()) }
    val available = post.downloadPreview.hasDownload
    val member = hasPremiumAccess(user)
    val onDownload = remember(post, available, member) {
        DownloadOptionAction(scope, message, loading, note, options, methodsShown, client, post, { picked.value = emptySet() }, available, member)
    }
    // A code-control command for this post runs on the states the taps use
    LaunchedEffect(command, post.id) {
        CodeControlCommandHandler(
            command, post, scope, context, onCommandDone, client, { picked.value = emptySet() }, options, folders, methodsShown,
            note, message, methodsShown, picking, parsing, pickMessage, folders, picked, picking,
        ).handle()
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
                        startAppDownload(scope, methodsShown, picking, parsing, pickMessage, folders, picked, picking, context, download)
                    }
                    val onCopy: (DownloadDto) -> Unit = { DownloadActionHandler(context, copied, 0).invoke(it) }
                    val onBrowser: (DownloadDto) -> Unit = { DownloadClickAction(context, 0).invoke(it) }
                    with(DownloadDialogContent(options.value, noteText, member, onApp, onCopy, onBrowser)) { Content() }
                }
            }
        }
    }
    if (!picking.value) return
    ShowParsedDownloadDialog(
        null, folders.value.lastOrNull(), parsing.value, folders.value.size > 1, pickMessage.value.orEmpty(),
        picked.value, picked.value.size,
        onBack = { folders.value = folders.value.dropLast(1) },
        onCancel = { picking.value = false },
        onItemClick = { entry ->
            if (entry.isFolder) {
                startResolveAndDownload(scope, parsing, pickMessage, context, folders, picking, picked, entry)
            } else {
                picked.value = if (entry.key in picked.value) picked.value - entry.key else picked.value + entry.key
            }
        },
        onConfirm = { DownloadHandler(picked, picking, pickMessage, context, post, picking, message) },
    )
}

/**
 * Loads [post]'s download methods for a code-control command ([AppConstants.loadDownloads]); a new
 * list starts the picker's folders [downloadEntries] anew. With [autoResolve] the methods dialog
 * [isBusy] opens on them.
 */
suspend fun originLoadDownloads(
    repository: PatreonAuthClient,
    post: GamePostDto,
    onFinish: () -> Unit,
    downloadOptions: MutableState<List<DownloadDto>>,
    downloadEntries: MutableState<List<ResolvedDownloadFolder>>,
    isBusy: MutableState<Boolean>,
    copiedMessage: MutableState<String>,
    errorMessage: MutableState<String>,
    autoResolve: Boolean,
): List<DownloadDto> {
    downloadEntries.value = emptyList()
    // No button was pressed: the button's own loading flag is left alone
    return AppConstants.loadDownloads(repository, post, onFinish, mutableStateOf(false), copiedMessage, downloadOptions, isBusy, errorMessage, autoResolve)
}

/** Opens ([value] true) or closes the methods dialog [shown]: the picker takes its place, a cancel closes both. */
fun deleteAndStartupAppDownload(shown: MutableState<Boolean>, value: Boolean) {
    shown.value = value
}

/**
 * 应用 on [item], a download method: the methods dialog [confirmState] gives way to the file picker
 * [cancelFlag], which opens on what the method's link holds.
 */
fun startAppDownload(
    scope: CoroutineScope,
    confirmState: MutableState<Boolean>,
    cancelFlag: MutableState<Boolean>,
    entryState: MutableState<Boolean>,
    statusMessage: MutableState<String?>,
    entryList: MutableState<List<ResolvedDownloadFolder>>,
    selectedKeys: MutableState<Set<String>>,
    detailState: MutableState<Boolean>,
    context: Context,
    item: DownloadDto,
) {
    confirmState.value = false
    cancelFlag.value = true
    entryList.value = emptyList()
    val top = ParsedDownloadEntry(item.key, item.key, item.label, item.url, ItemType.Folder, type = item.type)
    startResolveAndDownload(scope, entryState, statusMessage, context, entryList, detailState, selectedKeys, top)
}

/**
 * Reads what [entry]'s link holds (a folder, or a method's link) and shows it in the picker
 * [detailState] as its next folder on [entryList], with nothing picked in it.
 */
fun startResolveAndDownload(
    scope: CoroutineScope,
    entryState: MutableState<Boolean>,
    statusMessage: MutableState<String?>,
    context: Context,
    entryList: MutableState<List<ResolvedDownloadFolder>>,
    detailState: MutableState<Boolean>,
    selectedKeys: MutableState<Set<String>>,
    entry: ParsedDownloadEntry,
) {
    detailState.value = true
    selectedKeys.value = emptySet()
    entryState.value = true
    statusMessage.value = null
    scope.launch {
        runCatching { DownloadTargetResolver(context, DownloadDto(label = entry.name, url = entry.url))() }
            .onSuccess { folder ->
                if (folder == null) {
                    statusMessage.value = "该链接不支持 App 下载，请使用浏览器打开"
                } else {
                    // Folders first
                    entryList.value += ResolvedDownloadFolder(folder.title, folder.sourceUrl, folder.note, folder.entries.sortedWith(SortComparator(6)))
                }
            }
            .onFailure { if (it is CancellationException) throw it; statusMessage.value = "解析失败：${it.message.orEmpty()}" }
        entryState.value = false
    }
}

/**
 * The picker's confirm: queues [post]'s picked files for the downloads tab (each key holds the
 * file's name and link, [joinWithPipe]), closes the picker and says how many; with none picked it
 * asks for one.
 */
fun DownloadHandler(
    selectedKeys: MutableState<Set<String>>,
    detailState: MutableState<Boolean>,
    statusMessage: MutableState<String?>,
    context: Context,
    post: GamePostDto,
    cancelFlag: MutableState<Boolean>,
    errorMessage: MutableState<String>,
) {
    if (selectedKeys.value.isEmpty()) {
        statusMessage.value = "请选择要下载的文件"
        return
    }
    // Queued: the downloads tab's poller runs them one at a time
    val now = System.currentTimeMillis()
    selectedKeys.value.forEachIndexed { index, key ->
        val name = key.substringBefore('|')
        val url = key.substringAfter('|').substringBeforeLast('|')
        val task = StoredDownloadTask(post.id, post.title, post.cover, name, url, name.detectFileType(url), 0L, now + index, 0, 0L, 0L)
        AppConstants.startDownload(context, task, true, true)
    }
    errorMessage.value = "已加入下载队列：${selectedKeys.value.size} 个文件"
    selectedKeys.value = emptySet()
    cancelFlag.value = false
    detailState.value = false
}

/**
 * The picker dialog around [DownloadSelectDialog]: [folder]'s entries, [selected] by key, confirm
 * once some are picked; [showBack] goes up to the parent folder.
 */
@Composable
fun ShowParsedDownloadDialog(
    download: DownloadDto?,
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
