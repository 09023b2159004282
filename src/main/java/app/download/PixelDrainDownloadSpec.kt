/*
 * Holds the id, name, byte size, SHA-256 text and direct and source URLs of one PixelDrain file.
 */
package app.download

data class PixelDrainDownloadSpec(
    val fileId: String,
    val name: String,
    val sizeBytes: Long,
    val sha256: String,
    val directUrl: String,
    val sourceUrl: String
)
