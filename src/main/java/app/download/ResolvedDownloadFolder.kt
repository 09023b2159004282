/*
 * Holds a resolved download folder and gives it value semantics by hand. Equality and hashing
 * cover title, sourceUrl, entries and note, so two folders whose entry lists are equal element by
 * element compare equal.
 */
package app.download

class ResolvedDownloadFolder(
    val title: String,
    val sourceUrl: String,
    val note: String,
    val entries: List<ParsedDownloadEntry>,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ResolvedDownloadFolder) return false
        if (title != other.title) return false
        if (sourceUrl != other.sourceUrl) return false
        if (entries != other.entries) return false
        if (note != other.note) return false
        return true
    }

    override fun hashCode(): Int {
        // Folds the fields with multiplier 31, using the same fields as equals, so equal objects
        // always produce equal hashes.
        var result = title.hashCode()
        result = result * 31 + sourceUrl.hashCode()
        result = result * 31 + entries.hashCode()
        return result * 31 + note.hashCode()
    }

    override fun toString(): String =
        "ResolvedDownloadFolder(title=$title, sourceUrl=$sourceUrl, entries=$entries, note=$note)"
}
