/*
 * Bundles stored download tasks under one key with a shared title and cover.
 */
package app.download

data class DownloadTaskGroup(
    val key: String,
    val title: String,
    val cover: String,
    val tasks: List<StoredDownloadTask>,
)
