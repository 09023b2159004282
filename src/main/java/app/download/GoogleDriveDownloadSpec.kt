/*
 * Holds a Google Drive file id together with its name and source URL.
 */
package app.download

data class GoogleDriveDownloadSpec(
    val fileId: String,
    val name: String,
    val sourceUrl: String
)
