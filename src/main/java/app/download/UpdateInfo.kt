package app.download

/**
 * Immutable update metadata. Data-class equality compares every field, including changelog.
 */
data class UpdateInfo(
    val version: String,
    val downloadUrl: String,
    val downloadLabel: String,
    @JvmField val pageUrl: String,
    val downloadLinks: List<String>,
    val sha256: String,
    val changelog: String
)

/** One download link of an app update and the name it is shown under. */
data class UpdateLink(val url: String, val label: String)
