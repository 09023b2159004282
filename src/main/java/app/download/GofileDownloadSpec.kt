/*
 * Plain value holder for one Gofile file: its id, display name, direct download URL and the source
 * URL it was found under.
 */
package app.download

data class GofileDownloadSpec(
    val id: String,
    val name: String,
    val directUrl: String,
    val sourceUrl: String,
)
