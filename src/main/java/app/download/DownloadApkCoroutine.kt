/*
 * Suspends while downloadUpdate handles the given download with this context.
 */
package app.download

import android.content.Context
import com.fenrotix.game.data.DownloadDto

suspend fun DownloadApkCoroutine(
    context: Context,
    download: DownloadDto,
) = downloadUpdate(context, download)
