/*
 * Consumes one optional code-control command for the post on screen and dispatches on its action
 * string, reading and writing the shared Compose state passed into the constructor. That state
 * includes the folder stack in entryList, the selected file keys, and the message and busy/cancel
 * flags. Copy and app-download actions reload the post's download methods through
 * originLoadDownloads and pick one by methodIndex. onComplete runs after every dispatched action,
 * even one that throws, but not when the command is skipped.
 */
package app.download

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient
import com.fenrotix.game.data.DownloadDto
import com.fenrotix.game.data.GamePostDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CodeControlCommandHandler(
    private val command: CodeControlCommand?,
    private val post: GamePostDto,
    private val scope: CoroutineScope,
    private val context: Context,
    private val onComplete: () -> Unit,
    private val repository: PatreonAuthClient,
    private val onFinish: () -> Unit,
    private val downloadOptions: MutableState<List<DownloadDto>>,
    private val downloadEntries: MutableState<List<ResolvedDownloadFolder>>,
    private val isBusy: MutableState<Boolean>,
    private val copiedMessage: MutableState<String>,
    private val errorMessage: MutableState<String>,
    private val confirmState: MutableState<Boolean>,
    private val cancelFlag: MutableState<Boolean>,
    private val entryState: MutableState<Boolean>,
    private val statusMessage: MutableState<String?>,
    private val entryList: MutableState<List<ResolvedDownloadFolder>>,
    private val selectedKeys: MutableState<Set<String>>,
    private val detailState: MutableState<Boolean>
) {
    suspend fun handle() {
        val downloads = command ?: return
        // A postId of zero or below targets any post. For example, postId 7 on post 9 returns here
        // without calling onComplete.
        if (downloads.postId > 0 && downloads.postId != post.id) return
        try {
            Log.i("SampleControl", "Detail consumes code-control command: $downloads")
            when (downloads.action) {
                "parsed-download-back" -> {
                    // Pops the top folder but never the root, so a stack of size 1 stays as it is.
                    if (entryList.value.size > 1) entryList.value = entryList.value.dropLast(1)
                }
                "copy-download" -> {
                    // methodIndex is zero-based and getOrNull gives null when it is out of range.
                    // Messages show it plus one, so index 2 is reported as 3.
                    val item = originLoadDownloads(repository, post, onFinish, downloadOptions, downloadEntries, isBusy, copiedMessage, errorMessage, false).getOrNull(downloads.methodIndex)
                    copiedMessage.value = item?.let { if (copyDownloadLink(context, it)) "链接已复制" else "下载链接为空" } ?: "code-control 下载方式不存在：${downloads.methodIndex + 1}"
                    // Only a missing method also sets the error; an empty link is reported in
                    // copiedMessage alone.
                    if (item == null) errorMessage.value = copiedMessage.value
                }
                "parsed-download-confirm" -> DownloadHandler(selectedKeys, detailState, statusMessage, context, post, cancelFlag, errorMessage)
                "parsed-download-cancel" -> {
                    cancelFlag.value = false
                    deleteAndStartupAppDownload(isBusy, false)
                }
                "parsed-download-entry", "parsed-download-entry-open", "parsed-download-entry-check" -> {
                    // Entries are looked up in the folder on top of the navigation stack.
                    val folder = entryList.value.lastOrNull()
                    val entry = folder?.entries?.getOrNull(downloads.methodIndex)
                    if (entry == null) {
                        statusMessage.value = "code-control 文件条目不存在：${downloads.methodIndex + 1}"
                    } else {
                        val key = entry.key
                        // The check action never opens folders, while the open and plain entry
                        // actions also toggle files.
                        if (entry.isFolder && downloads.action != "parsed-download-entry-check") {
                            startResolveAndDownload(scope, entryState, statusMessage, context, entryList, detailState, selectedKeys, entry)
                        } else if (!entry.isFolder) {
                            // Toggles selection by key: an absent key is added and a present one
                            // removed.
                            selectedKeys.value = if (key in selectedKeys.value) selectedKeys.value - key else selectedKeys.value + key
                        }
                    }
                }
                "app-download" -> {
                    val item = originLoadDownloads(repository, post, onFinish, downloadOptions, downloadEntries, isBusy, copiedMessage, errorMessage, autoResolve = false).getOrNull(downloads.methodIndex)
                    // Only links accepted by isRecognizedUrl may use the app download.
                    if (item == null) errorMessage.value = "code-control 下载方式不存在：${downloads.methodIndex + 1}"
                    else if (!isRecognizedUrl(item)) errorMessage.value = "code-control 指定下载方式不支持 app 下载"
                    else {
                        // The reset call runs before the new app download starts.
                        deleteAndStartupAppDownload(isBusy, false)
                        startAppDownload(scope, confirmState, cancelFlag, entryState, statusMessage, entryList, selectedKeys, detailState, context, item)
                    }
                }
                "detail-download", "download" -> originLoadDownloads(repository, post, onFinish, downloadOptions, downloadEntries, isBusy, copiedMessage, errorMessage, true)
                "detail-favorite" -> scope.launch { ToggleFavoriteCoroutine(errorMessage, repository, post)(this) }
            }
        } finally {
            // Sits in finally so an exception thrown by any action still reports completion.
            finishCommand()
        }
    }
    private fun finishCommand() = onComplete()
}
