package app.download

import android.net.Uri
import com.fenrotix.game.data.DownloadDto

internal class GoogleDriveResolver(
    private val folder: DownloadDto,
    private val fileId: String,
) {
    suspend fun resolve(): ResolvedDownloadFolder {
        val viewUrl = AppConstants.buildDriveViewUrl(fileId)
        val fileName = AppConstants.fetchPageTitle(viewUrl)?.takeIf(String::isNotBlank)
            ?: AppConstants.fileNameFromUrl(folder.label, viewUrl)
        val sourceUrl = AppConstants.resolveFileName(folder.url, fileId)
        val downloadUrl = Uri.Builder()
            .scheme("fenrotix-gdrive")
            .authority("download")
            .appendQueryParameter("id", fileId)
            .appendQueryParameter("name", fileName)
            .appendQueryParameter("source", sourceUrl)
            .build()
            .toString()
        // A blank folder label falls back to a fixed title, and the entry key joins name, download
        // URI and id.
        return ResolvedDownloadFolder(
            title = folder.label.ifBlank { "Google Drive 文件" },
            sourceUrl = folder.url,
            note = "已解析 Google Drive 文件",
            entries = listOf(
                ParsedDownloadEntry(
                    key = AppConstants.joinWithPipe(fileName, downloadUrl, fileId),
                    id = fileId,
                    name = fileName,
                    url = downloadUrl,
                    kind = ItemType.File,
                    sourceUrl = folder.url,
                    type = AppConstants.detectFileType(fileName.ifBlank { folder.label }, folder.url),
                ),
            ),
        )
    }
}
