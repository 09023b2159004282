/*
 * Pairs a parsed source's title with the download entries found in it.
 */
package app.download

data class GoogleDriveSourceParseResult(
    val title: String,
    val entries: List<ParsedDownloadEntry>,
)
