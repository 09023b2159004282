/*
 * A no-argument action whose behaviour depends on which of three constructors built it; the fields
 * are stored as Any and cast back in invoke according to kind. Kind 0 launches
 * ExternalNetworkRetryLambda in the given scope when its boolean state is false. Kind 1
 * synchronously cancels and deletes each task of a PendingDownloadDelete, removes it from
 * DownloadStore, then publishes the reloaded task list and a status message. Kind 2 launches
 * UnbindUserCoroutine for a bound provider. Field names do not describe their contents in every
 * kind, so each branch must cast them exactly as its own constructor assigned them.
 */
package app.download

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient
import com.fenrotix.game.data.MembershipProviderDto
import com.fenrotix.game.data.UserDto
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DeleteTasksAction : () -> Unit {
    /**
     * Chooses the branch in invoke: 0, 1, or any other value, which runs the mode 2 branch.
     */
    private var kind = 0
    /**
     * These slots are shared by all kinds and hold different things per constructor; in kind 1,
     * for example, enabledState holds the task list state and scopeOrItems the state cleared by
     * closeGroup.
     */
    private lateinit var subject: Any
    private lateinit var contextOrRepo: Any
    private lateinit var enabledState: Any
    private lateinit var scopeOrItems: Any
    private lateinit var statusState: Any
    private lateinit var errorState: Any

    // mode 0
    constructor(
        subject: CoroutineScope,
        enabledState: MutableState<Boolean>,
        contextOrRepo: PatreonAuthClient,
        scopeOrItems: MutableState<Any?>,
        statusState: MutableState<Any?>,
        errorState: MutableState<Any?>
    ) {
        // In kind 0, subject is the coroutine scope and enabledState is the boolean that gates
        // launching and is also handed to the launched coroutine.
        this.kind = 0
        this.subject = subject
        this.enabledState = enabledState
        this.contextOrRepo = contextOrRepo
        this.scopeOrItems = scopeOrItems
        this.statusState = statusState
        this.errorState = errorState
    }

    // mode 1
    constructor(
        subject: PendingDownloadDelete,
        contextOrRepo: Context,
        enabledState: MutableState<Any?>,
        scopeOrItems: MutableState<Any?>,
        statusState: MutableState<Any?>,
        errorState: MutableState<Any?>
    ) {
        // In kind 1, enabledState receives the task list, and scopeOrItems is the state set to
        // null when closeGroup is true.
        this.kind = 1
        this.subject = subject
        this.contextOrRepo = contextOrRepo
        this.enabledState = enabledState
        this.scopeOrItems = scopeOrItems
        this.statusState = statusState
        this.errorState = errorState
    }

    // mode 2
    constructor(
        subject: MembershipProviderDto,
        scopeOrItems: CoroutineScope,
        contextOrRepo: PatreonAuthClient,
        statusState: (Any?) -> Unit,
        errorState: MutableIntState,
        enabledState: MutableState<Boolean>
    ) {
        // In kind 2, scopeOrItems is the coroutine scope, statusState a callback and errorState an
        // int state, all passed on to UnbindUserCoroutine.
        this.kind = 2
        this.subject = subject
        this.scopeOrItems = scopeOrItems
        this.contextOrRepo = contextOrRepo
        this.statusState = statusState
        this.errorState = errorState
        this.enabledState = enabledState
    }

    override fun invoke() {
        when (kind) {
            0 -> {
                val enabledState = enabledState as MutableState<Boolean>
                // Launches only while the flag is false, so calling invoke while it is true does
                // nothing.
                if (!enabledState.value) {
                    (subject as CoroutineScope).launch {
                        // The lambda object is built first and then invoked with the launched
                        // coroutine's scope as its argument.
                        ExternalNetworkRetryLambda(
                            contextOrRepo as PatreonAuthClient,
                            enabledState,
                            scopeOrItems as MutableState<String>,
                            statusState as MutableState<UserDto?>,
                            errorState as MutableState<AccessState>
                        )(this)
                    }
                }
            }
            1 -> {
                val pending = subject as PendingDownloadDelete
                val context = contextOrRepo as Context
                // Each task is cancelled by the first backend whose URL check matches, in this
                // order; the store cleanup after the chain runs for every task, even one matching
                // no branch.
                pending.tasks.forEach { task ->
                    if (AppConstants.isMoguDriveLink(task.url)) {
                        // For this branch, the key is added to failedFiles, its lock cancelled and
                        // its active entry dropped before the downloaded file and the hashed cache
                        // entry under cacheDir/mogudrive are deleted.
                        val cacheKey = AppConstants.formatCacheKey(task)
                        ChunkDownloader.failedFiles.add(cacheKey)
                        ChunkDownloader.fileLocks.remove(cacheKey)?.cancel(null)
                        ChunkDownloader.activeFiles.remove(cacheKey)
                        AppConstants.deleteDownloadedFile(context, cacheKey)
                        FileDeleter.delete(File(context.cacheDir, "mogudrive/${AppConstants.hashStringSha256(cacheKey)}"))
                    }
                    else if (AppConstants.isGoogleDriveLink(task.url)) {
                        // This branch follows the same pattern with DownloadFiles: the key goes
                        // into completedDownloads, the active job and the byUrl entry are
                        // cancelled, and files under cacheDir/gdrive are deleted.
                        val cacheKey = AppConstants.formatCacheKey(task)
                        DownloadFiles.completedDownloads.add(cacheKey)
                        DownloadFiles.activeDownloads.remove(cacheKey)?.cancel()
                        DownloadFiles.byUrl.remove(cacheKey)?.cancel(null)
                        DownloadFiles.byId.remove(cacheKey)
                        AppConstants.deleteDownloadedFile(context, cacheKey)
                        FileDeleter.delete(File(context.cacheDir, "gdrive/${AppConstants.hashStringSha256(cacheKey)}"))
                    }
                    else if (
                        AppConstants.isPixelDrainLink(task.url) || AppConstants.hasKnownProvider(task.url)
                    ) {
                        DownloadRegistry.cancel(context, task)
                    }
                    else if (
                        task.url.startsWith("http://", ignoreCase = true) ||
                        task.url.startsWith("https://", ignoreCase = true)
                    ) {
                        // Any other http or https URL also goes through DownloadRegistry, so only
                        // non-URL tasks with a positive downloadId reach cancelDownload.
                        DownloadRegistry.cancel(context, task)
                    }
                    else if (task.downloadId > 0L) {
                        AppConstants.cancelDownload(context, task.downloadId)
                    }
                    // The store is reloaded and rewritten once per task, dropping every stored
                    // entry whose cache key equals this task's, so entries sharing a key are
                    // removed together.
                    val cacheKey = AppConstants.formatCacheKey(task)
                    val kept = ArrayList<StoredDownloadTask>()
                    DownloadStore.load(context).forEach { candidate ->
                        if (AppConstants.formatCacheKey(candidate) != cacheKey) {
                            kept.add(candidate)
                        }
                    }
                    DownloadStore.save(context, kept)
                }
                // clearAll also removes the whole "tasks" entry from the preferences file and
                // empties the list state; the list is set again at the end from
                // DownloadStore.load.
                if (pending.clearAll) {
                    context.applicationContext
                        .getSharedPreferences("fenrotix_download_tasks", Context.MODE_PRIVATE)
                        .edit()
                        .remove("tasks")
                        .apply()
                    (enabledState as MutableState<Any?>).value = emptyList<StoredDownloadTask>()
                }
                // closeGroup nulls the state held in scopeOrItems; then the status text is set,
                // the error cleared and the list republished from the store.
                if (pending.closeGroup) {
                    (scopeOrItems as MutableState<Any?>).value = null
                }
                (statusState as MutableState<Any?>).value = "下载任务已删除，下载文件已同步删除"
                (errorState as MutableState<Any?>).value = null
                (enabledState as MutableState<Any?>).value = DownloadStore.load(context)
            }
            else -> { // 2
                val provider = subject as MembershipProviderDto
                // Unbinding is launched only for a provider marked bound; for an unbound provider
                // invoke does nothing.
                if (provider.bound) {
                    (scopeOrItems as CoroutineScope).launch {
                        // Here statusState is a function rather than a state, and errorState an
                        // int state, matching the mode 2 constructor's types.
                        UnbindUserCoroutine(
                            contextOrRepo as PatreonAuthClient,
                            statusState as (Any?) -> Unit,
                            errorState as MutableIntState,
                            enabledState as MutableState<Boolean>
                        )(this)
                    }
                }
            }
        }
    }
}
