/*
 * Wraps a ChunkDownloader.downloadFile call for folderUrl and settings as a suspend function
 * value, passing the application context rather than the given one.
 */
package app.download

import android.content.Context
import kotlinx.coroutines.CoroutineScope

class MediaFireLoadCoroutine(
    private val context: Context,
    private val folderUrl: String,
    private val settings: MoguDriveDownloadSpec
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        return ChunkDownloader.downloadFile(context.applicationContext, folderUrl, settings)
    }
}
