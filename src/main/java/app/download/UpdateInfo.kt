package app.download

/**
 * Immutable update metadata. Data-class equality compares every field, including changelog.
 */
data class UpdateInfo(
    val version: String,
    val downloadUrl: String,
    val downloadLabel: String,
    val pageUrl: String,
    val downloadLinks: List<String>,
    val sha256: String,
    val changelog: String
)
