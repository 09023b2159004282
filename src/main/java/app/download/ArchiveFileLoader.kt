package app.download

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.api.DisplayNameResolver
import app.api.SaveManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * A picked archive for [game] (UriLaunchAction's job): its display name and size into [fileName] and
 * [fileSize], a copy staged in the cache with [progress], the copy's path into [path]. [loading] is set
 * while it runs, the outcome goes to [status] or [error], and both counters are bumped so the screen reloads.
 */
class ArchiveFileLoader(
    private val uri: Uri,
    private val context: Context,
    @Suppress("UNUSED_PARAMETER") scope: CoroutineScope,
    private val fileName: MutableState<String?>,
    private val fileSize: MutableState<Long?>,
    private val game: InstalledGame,
    private val progress: MutableState<Float>,
    private val error: MutableState<String?>,
    private val status: MutableState<String?>,
    private val path: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val archiveCounter: MutableIntState,
    private val refreshCounter: MutableIntState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        loading.value = true
        error.value = null
        path.value = null
        progress.value = 0f
        status.value = "正在读取所选文件…"
        runCatching { withContext(Dispatchers.IO) { stage() } }
            .onSuccess { staged ->
                path.value = staged.absolutePath
                progress.value = 1f
                status.value = "已读取 ${staged.name}"
                archiveCounter.intValue++
                refreshCounter.intValue++
            }
            .onFailure {
                status.value = null
                error.value = SaveManager.errorMessage("读取所选文件失败", it)
            }
        loading.value = false
    }

    private fun stage(): File {
        val name = DisplayNameResolver(context, uri).resolve().ifBlank { "archive" }
        val size = context.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)
            ?.use { if (it.moveToFirst() && !it.isNull(0)) it.getLong(0) else -1L } ?: -1L
        fileName.value = name
        fileSize.value = size.takeIf { it >= 0 }
        // One folder per game: picking a file of the same name again replaces the earlier copy
        val target = File(File(context.cacheDir, "archives/${game.packageName}").apply { mkdirs() }, File(name).name)
        val input = context.contentResolver.openInputStream(uri) ?: throw IllegalStateException("无法读取所选文件")
        val copied = input.use { source ->
            target.outputStream().use { output ->
                val buffer = ByteArray(65536)
                var total = 0L
                while (true) {
                    val read = source.read(buffer)
                    if (read < 0) break
                    output.write(buffer, 0, read)
                    total += read
                    if (size > 0) progress.value = (total.toFloat() / size).coerceAtMost(1f)
                }
                total
            }
        }
        fileSize.value = copied
        return target
    }
}
