/*
 * Each invoke runs one Google Drive update download with the application context, no cookie hint,
 * and an operation label that joins the tag, file id and file name.
 */
package app.download

import android.content.Context

class GDriveUpdateTask(
    private val context: Context,
    private val config: GoogleDriveDownloadSpec,
    private val tag: String,
) {
    suspend operator fun invoke() =
        GoogleDriveDownloader(
            context = context.applicationContext,
            request = config,
            taskId = "update|gdrive|$tag|${config.fileId}|${config.name}",
        ).download()
}
