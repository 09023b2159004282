package app.download

object IndexFileFilter {
    /**
     * Matches index.gz with any number of leading dots, for example ..index.gz. Nothing else may
     * come before or after.
     */
    private val indexPattern = Regex("^\\.*index\\.gz$")

    fun isIndexFile(fileName: String): Boolean {
        // Ellipsis characters count as dots; only the last path segment is checked
        val trimmed = fileName.trim().toString().replace('\u2026', '.')
        val afterSlash = trimmed.substringAfterLast('/', trimmed)
        val normalized = afterSlash.substringAfterLast('\\', afterSlash).trim().toString()
        return indexPattern.matches(normalized)
    }
}
