/*
 * Holds one download's progress snapshot; isActive is true only for status values 1 and 2.
 */
package app.download

data class DownloadFileProgress(
    val status: Int = 0,
    val downloadedBytes: Long = 0L,
    val totalBytes: Long = 0L,
    val speedBytesPerSecond: Long = 0L,
    val reason: Int = 0,
    val path: String = ""
) {
    val isActive: Boolean
        get() = status == 2 || status == 1
}
