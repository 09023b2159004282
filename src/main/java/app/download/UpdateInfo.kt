package app.download

/**
 * Immutable update metadata. Data-class equality compares every field, including changelog.
 */
data class UpdateInfo(
    val version: String,
    val downloadUrl: String,
    val downloadLabel: String,
    @JvmField val pageUrl: String,
    val downloadLinks: List<UpdateLink>,
    val sha256: String,
    val changelog: String
)

/** One download link of the update post, with the text it is shown under. */
data class UpdateLink(val url: String, val label: String)
