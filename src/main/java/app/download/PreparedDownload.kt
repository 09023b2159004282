/*
 * Holds one ready download: URL, headers, fallback URLs, expected size, SHA-256 and preferred
 * name.
 */
package app.download

internal data class PreparedDownload(
    val url: String,
    val headers: Map<String, String> = emptyMap(),
    val fallbackUrls: List<String> = emptyList(),
    val expectedBytes: Long = 0L,
    val expectedSha256: String = "",
    val preferredName: String = ""
)
