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
    val savedTotalBytes: Long,
    // 1 waits for its turn in the queue, 2 was started, 0 is held (paused by the user).
    val queueState: Int = 1,
)
