package app.download

/**
 * How a ranged download runs: the headers each request carries, how many parts split the file,
 * and the SHA-256 the whole file must have (blank: not checked).
 */
data class DownloadOptions(
    val headers: Map<String, String> = emptyMap(),
    val parts: Int = 3,
    val sha256: String = "",
)
