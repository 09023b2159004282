/*
 * One download progress reading: byte counts, status, reason code and file path.
 */
package app.download

data class DownloadProgressSample(
    val downloadedBytes: Long,
    val totalBytes: Long,
    val status: Int,
    val reason: Int,
    val path: String,
) {
    constructor(downloadedBytes: Long, totalBytes: Long, status: Int) :
        this(downloadedBytes, totalBytes, status, 0, "")
}
