package app.download

/**
 * A stored download row with its last saved status and byte counts.
 */
data class StoredDownloadTask(
    val postId: Int,
    val postTitle: String,
    val postCover: String,
    val label: String,
    val url: String,
    val type: String,
    val downloadId: Long,
    val createdAt: Long,
    val savedStatus: Int,
    val savedDownloadedBytes: Long,
    val savedTotalBytes: Long
)
