/*
 * Holds a download's name, byte size, chunk size, two URL strings, integer id and md5.
 */
package app.download

data class MoguDriveDownloadSpec(
    val name: String,
    val sizeBytes: Long,
    val chunkSize: Long,
    val chunkUrlBase: String,
    val directUrl: String,
    val fileId: Int,
    val md5: String,
)
